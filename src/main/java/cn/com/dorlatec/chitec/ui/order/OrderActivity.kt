/*
 * Shows an order list: a RecyclerView is wired to an OrderAdapter with a bottom divider between
 * rows. It is then filled with three orders written directly in code, with no request made. The
 * base view model is used because this screen calls nothing on it.
 */
package cn.com.dorlatec.chitec.ui.order

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import cn.com.dorlatec.base.base.BaseViewModel
import cn.com.dorlatec.base.widget.RecyclerViewDivider
import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.base.BaseActivity
import cn.com.dorlatec.chitec.entity.Order
import org.jetbrains.anko.dip

/**
 * 订单
 */
class OrderActivity : BaseActivity<BaseViewModel>() {

    /**
     * Assigned in onCreate before any addData call, so it is never read uninitialised here.
     */
    lateinit var adapter: OrderAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order)

        adapter = OrderAdapter()
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // dip(7) converts 7 dp to pixels for the screen density, for example 21 px at density 3.0.
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(RecyclerViewDivider(RecyclerViewDivider.MODE_BOTTOM, dip(7), 0))

        // Each addData appends one row. The three entries differ only in their title text.
        adapter.addData(Order(
                "43038189005180265",
                "已完成",
                "中国卫生信息管理杂志 2021年04期",
                "2019.07.12 10:26",
                "28.00"
        ))
        adapter.addData(Order(
                "43038189005180265",
                "已完成",
                "中国卫生信息管理杂志 2021年05期",
                "2019.07.12 10:26",
                "28.00"
        ))
        adapter.addData(Order(
                "43038189005180265",
                "已完成",
                "中国卫生信息管理杂志 2021年06期",
                "2019.07.12 10:26",
                "28.00"
        ))
    }
}
