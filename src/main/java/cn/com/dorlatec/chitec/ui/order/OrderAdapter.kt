/*
 * Binds one Order to an item_order row, adding an order-number label before the number and a
 * currency sign before the price.
 */
package cn.com.dorlatec.chitec.ui.order

import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.entity.Order
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class OrderAdapter : BaseQuickAdapter<Order, BaseViewHolder>(R.layout.item_order) {

    override fun convert(holder: BaseViewHolder, item: Order) {
        holder.setText(R.id.tv_order_no, "订单号：${item.orderNo}")
        holder.setText(R.id.tv_time, item.time)
        holder.setText(R.id.tv_title, item.title)
        // A price of "28.00" is shown as "¥ 28.00". The price string is inserted as given, with no
        // number formatting.
        holder.setText(R.id.tv_price, "¥ ${item.price}")
        holder.setText(R.id.tv_status, item.status)

    }
}
