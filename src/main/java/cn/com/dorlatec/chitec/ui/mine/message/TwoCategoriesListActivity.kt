/*
 * Shows a list of message categories built from two fixed sample entries. onCreate sets a light
 * status bar, adds a bottom divider, then fills the adapter through initList and setAdapterData.
 * onInflateItemView binds each TwoCategoriesMessage's icon, title, count badge, content and date
 * to its row.
 */
package cn.com.dorlatec.chitec.ui.mine.message

import android.os.Bundle
import android.view.View

import cn.com.dorlatec.base.widget.RecyclerViewDivider
import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.base.BaseListActivity
import cn.com.dorlatec.chitec.entity.TwoCategoriesMessage
import cn.com.dorlatec.chitec.ext.onClick
import cn.com.dorlatec.chitec.ui.mine.MineViewModel

import com.blankj.utilcode.util.BarUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import org.jetbrains.anko.startActivity

class TwoCategoriesListActivity : BaseListActivity<MineViewModel, TwoCategoriesMessage>() {

    private val pageSize = 20
    private var pageNo = 1
    private var messageList: ArrayList<TwoCategoriesMessage> = ArrayList<TwoCategoriesMessage>()

    override fun getLayoutResId(): Int = R.layout.activity_two_categories

    override fun getItemLayoutResId(): Int = R.layout.item_two_category

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        BarUtils.setStatusBarLightMode(this, true)
        // 0xFFEEEEEE is a Long literal in Kotlin because it exceeds Int.MAX_VALUE, so toInt() is
        // needed. The result is an opaque ARGB colour with red, green and blue each at EE.
        recyclerView?.addItemDecoration(RecyclerViewDivider(RecyclerViewDivider.MODE_BOTTOM, dividerColor = 0xFFEEEEEE.toInt()))
        setObserver()
        initList()
    }

    override fun onInflateItemView(helper: BaseViewHolder, item: TwoCategoriesMessage) {
        helper.setImageDrawable(R.id.iv_photo, resources.getDrawable(item.drawable))
        helper.setText(R.id.tv_title, item.title)
        // num is a String, so badges such as "2" or "99+" are shown exactly as stored.
        helper.setText(R.id.tv_red_point, item.num)
        helper.setText(R.id.tv_content, item.content)
        helper.setText(R.id.tv_date, item.date)

        // No data is passed along, so every row opens the same MessageListActivity screen.
        helper.getView<View>(R.id.item).onClick {
            //跳转到二级列表
            startActivity<MessageListActivity>()
        }
    }

    private fun initList() {
        //模拟填充数据

            messageList.add(TwoCategoriesMessage(R.drawable.icon_system_message,"系统消息","刚刚","2","测试测试测试测试测试测试测试测试测试测试测试测试"))
            messageList.add(TwoCategoriesMessage(R.drawable.icon_announce,"信息通过","1天前","99+","测试测试测试测试测试测试测试测试测试测试测试测试测试测试测试测试测试测试测试测试测试测试测试测试测试测试测试测试测试测试测试测试测试测试测试测试"))

        // initList appends to the messageList field instead of replacing it, so it depends on
        // running only once, from onCreate.
        setAdapterData(messageList)
    }

    private fun setObserver() {
    }
}
