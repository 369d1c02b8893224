/*
 * Shows the member's messages in a list and adds an edit mode for picking several of them to
 * delete or mark as read. onCreate asks the view model for the list, and the getAllMessageSuccess
 * observer copies the result into messageList, clears the per-item flags and hands the list to the
 * adapter. Each item's look comes from its string flags isVisible and isCheck. Every tap changes
 * those flags and then calls setAdapterData again with the whole list. After a delete or mark-read
 * request succeeds, its observer leaves edit mode and loads the list again, so the fresh data
 * replaces all selection state.
 */
package cn.com.dorlatec.chitec.ui.mine.message

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer

import cn.com.dorlatec.base.widget.RecyclerViewDivider
import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.base.BaseListActivity
import cn.com.dorlatec.chitec.cache.Local
import cn.com.dorlatec.chitec.entity.AllMessage
import cn.com.dorlatec.chitec.ext.onClick
import cn.com.dorlatec.chitec.ext.toastLong
import cn.com.dorlatec.chitec.ui.mine.MineViewModel
import cn.com.dorlatec.chitec.widget.CustomDialog
import cn.com.dorlatec.jzmu.common.widget.TitleBar

import com.blankj.utilcode.util.BarUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import kotlinx.android.synthetic.main.activity_message.*

class MessageListActivity : BaseListActivity<MineViewModel,AllMessage>() {
    // Holds the most recently built detail dialog; both the OK handler and the
    // clearUnReadSuccessWithOutProgress observer dismiss it through this field.
    private var messageDialog: CustomDialog? = null
    // The one list the screen shows; the observer refills it in place and every flag change is
    // pushed to the adapter from it.
    private var messageList: ArrayList<AllMessage> = arrayListOf()
    // "1" or "0" for whether every message is checked; tv_is_all_check reads it to choose which
    // way to toggle.
    private var isAllCheck = "1"
    // Shared buffer of message ids for each request, cleared before it is refilled.
    private var serviceIds: ArrayList<String> = arrayListOf()
    override fun getLayoutResId() = R.layout.activity_message
    override fun getItemLayoutResId() = R.layout.item_message
    // Title text comes from newsType: "01" gives 信息通知, "02" gives 系统消息 and "03" gives 优惠消息; a null
    // newsType gives an empty title.
    override fun onInflateItemView(helper: BaseViewHolder, item: AllMessage) {
        if (item.newsType == null) {
            helper.setText(R.id.tv_title, "");
        } else {
            if (item.newsType == "01") {
                helper.setText(R.id.tv_title, "信息通知");
            } else if (item.newsType == "02") {
                helper.setText(R.id.tv_title, "系统消息");
            } else if (item.newsType == "03") {
                helper.setText(R.id.tv_title, "优惠消息");
            }
        }
        helper.setText(R.id.tv_content, item.content)
        helper.setText(R.id.tv_date, item.createTime)
        // "00" marks an unread message
        if (item.readStatus == "00") {
            helper.setVisible(R.id.iv_red_point, true)
        } else {
            helper.setVisible(R.id.iv_red_point, false)
        }
        // The checkbox is only shown in edit mode, where the title bar handler sets isVisible to
        // "1" on every item.
        if (item.isVisible == "1") {
            helper.getView<ImageView>(R.id.iv_is_check).visibility = View.VISIBLE
        } else {
            helper.getView<ImageView>(R.id.iv_is_check).visibility = View.GONE
        }
        if (item.isCheck == "1") {
            helper.setImageDrawable(
                R.id.iv_is_check,
                resources.getDrawable(R.drawable.icon_checked)
            )
        } else {
            helper.setImageDrawable(
                R.id.iv_is_check,
                resources.getDrawable(R.drawable.icon_no_check)
            )
        }
        // Flips this item's flag and then scans the list to set the select-all state. For example,
        // with three messages and two checked, checking the third makes isAllCheck "1" and shows
        // the checked icon.
        helper.getView<View>(R.id.iv_is_check).onClick {
            if(item.isCheck=="1"){
                item.isCheck = "0"
            } else {
                item.isCheck = "1"
            }
            // Passing the whole list again makes the toggled icon redraw.
            setAdapterData(messageList)
            // all are checked unless any message is unchecked
            isAllCheck = "1"
            for (entity in messageList) {
                if (entity.isCheck == "0") {
                    isAllCheck = "0"
                }
            }
            if (isAllCheck == "1") {
                val drawable: Drawable = resources.getDrawable(R.drawable.icon_checked)
                // setCompoundDrawables draws a drawable at its own bounds, so the bounds must be
                // set first or the icon will not show.
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                tv_is_all_check.setCompoundDrawables(drawable, null, null, null)

            } else {
                val drawable: Drawable = resources.getDrawable(R.drawable.icon_no_check)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                tv_is_all_check.setCompoundDrawables(drawable, null, null, null)
            }
        }
        // Tapping the row opens the detail dialog, in edit mode as well.
        helper.getView<View>(R.id.item).onClick {
            showMessageDetailDialog(item)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BarUtils.setStatusBarLightMode(this, true)
        recyclerView?.addItemDecoration(
            RecyclerViewDivider(
                RecyclerViewDivider.MODE_BOTTOM,
                dividerColor = 0xFFEEEEEE.toInt()
            )
        )
        // The right text is the edit-mode state: "编辑" enters edit mode and "取消" leaves it. The
        // select-all icon and flag are reset to unchecked on every tap.
        titleBar.onRightTextClick{
            val drawable: Drawable = resources.getDrawable(R.drawable.icon_no_check)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            tv_is_all_check.setCompoundDrawables(drawable, null, null, null)
            isAllCheck = "0"
            // The current text decides the direction, so the same button both enters and leaves
            // edit mode.
            if (titleBar.rightText == "编辑") {
                // With nothing to edit, a toast is shown and the screen stays out of edit mode,
                // but the reset of the select-all icon above has already run.
                if (messageList == null || messageList.size == 0) {
                    val toast = Toast.makeText(this, "暂无消息，无法编辑", Toast.LENGTH_SHORT)
                    toast.show()
                    return@onRightTextClick
                }
                titleBar.rightText = "取消"
                ll_bottom.visibility = View.VISIBLE
                // Shows every checkbox, all unchecked, to match the isAllCheck "0" set above.
                for (entity in messageList) {
                    entity.isVisible = "1"
                    entity.isCheck = "0"
                }
                setAdapterData(messageList)
            } else if (titleBar.rightText == "取消") {
                titleBar.rightText = "编辑"
                ll_bottom.visibility = View.GONE
                for (entity in messageList) {
                    entity.isVisible = "0"
                    entity.isCheck = "0"
                }
                setAdapterData(messageList)
            }
        }
        // Sets every item and the icon to the opposite of the current select-all state.
        tv_is_all_check.onClick {
            if (isAllCheck == "0") {
                isAllCheck = "1"
                setAllCheck(true)
                for (entity in messageList) {
                    entity.isCheck = "1"
                }
                setAdapterData(messageList)
            } else {
                isAllCheck = "0"
                setAllCheck(false)
                for (entity in messageList) {
                    entity.isCheck = "0"
                }
                setAdapterData(messageList)
            }
        }
        tv_delete.onClick {
            serviceIds.clear();
            // Collects the id of each checked message in list order.
            for (entity in messageList) {
                if (entity.isCheck == "1") {
                    serviceIds.add(entity.id)
                }
            }
            // The result arrives through the deleteMessageSuccess observer.
            viewModel.deleteMessage(serviceIds, Local.memberId)
        }
        tv_read.onClick {
            serviceIds.clear();
            for (entity in messageList) {
                if (entity.isCheck == "1") {
                    serviceIds.add(entity.id)
                }
            }
            // The result arrives through the clearUnReadSuccess observer.
            viewModel.clearUnReadMessage(serviceIds, Local.memberId)
        }
        // The request starts before the observers are registered; LiveData keeps its latest value
        // and delivers it once an observer becomes active, so a fast reply still reaches them.
        viewModel.getAllMessageList(Local.memberId)
        setObserver()
    }
    private fun setObserver() {
        viewModel.getAllMessageSuccess.observe(this@MessageListActivity, Observer<List<AllMessage>> {
            // The contents are replaced but the reference stays the same. The flags are cleared so
            // a reloaded list always starts unchecked and with its checkboxes hidden.
            messageList.clear();
            messageList.addAll(it)
            for (entity in messageList) {
                entity.isCheck = "0"
                entity.isVisible = "0"
            }
            setAdapterData(messageList)
        })
        viewModel.getAllMessageFail.observe(this@MessageListActivity, Observer<Boolean> {
            toastLong("出了点错，请重新尝试")
        })
        // Leaves edit mode by hand because the reload only clears the item flags.
        viewModel.deleteMessageSuccess.observe(this@MessageListActivity, Observer<Boolean> {
            titleBar.rightText = "编辑"
            ll_bottom.visibility = View.GONE
            viewModel.getAllMessageList(Local.memberId)
        })
        viewModel.clearUnReadSuccess.observe(this@MessageListActivity, Observer<Boolean> {
            titleBar.rightText = "编辑"
            ll_bottom.visibility = View.GONE
            viewModel.getAllMessageList(Local.memberId)
        })
        // Only the dialog's OK button starts this request, and showMessageDetailDialog assigns
        // messageDialog before it can be tapped, so the dialog exists here.
        viewModel.clearUnReadSuccessWithOutProgress.observe(this@MessageListActivity, Observer<Boolean> {
            messageDialog!!.dismiss()
            titleBar.rightText = "编辑"
            ll_bottom.visibility = View.GONE
            viewModel.getAllMessageList(Local.memberId)
        })
    }
    // Only changes the icon; callers set isAllCheck themselves.
    private fun setAllCheck(isAllCheck: Boolean) {
        if (isAllCheck) {
            val drawable: Drawable = resources.getDrawable(R.drawable.icon_checked)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            tv_is_all_check.setCompoundDrawables(drawable, null, null, null)

        } else {
            val drawable: Drawable = resources.getDrawable(R.drawable.icon_no_check)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            tv_is_all_check.setCompoundDrawables(drawable, null, null, null)
        }
    }
    // A new dialog is built on each call. OK on an unread message marks only that message as read,
    // and the dialog closes in the success observer. OK on an already read message closes the
    // dialog at once.
    fun showMessageDetailDialog(item: AllMessage) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_message_detail, null)
        val tvContent = view.findViewById<TextView>(R.id.tvContent)
        tvContent.text = item.content
        view.findViewById<TextView>(R.id.tvOk).setOnClickListener {
            if (item.readStatus == "00") {
                serviceIds.clear();
                serviceIds.add(item.id)
                viewModel.clearUnReadMessageWithOutProgress(serviceIds, Local.memberId)
            } else {
                messageDialog!!.dismiss()
            }
        }
        // Tapping outside does not close the dialog, so the OK button, which can also trigger the
        // read request, is the way out. The dialog is 75% wide.
        messageDialog = CustomDialog.Builder(this).setContentView(view)
            .widthPercentage(0.75.toFloat())
            .canceledOnTouchOutside(false).create()
        messageDialog!!.show()
    }
}
