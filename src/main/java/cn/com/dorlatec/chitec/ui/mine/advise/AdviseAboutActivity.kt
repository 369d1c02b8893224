/*
 * Runs the suggestion feedback screen, where a tab bar switches between a form for submitting a
 * new suggestion and a paged list of the member's earlier suggestions, both served by
 * MineViewModel. onCreate wires the tabs and the submit button, requests page 1 and registers the
 * observers, and every result comes back through those LiveData observers rather than as return
 * values. pageNo is shared by the first load, load-more and the delete handler, which resets it to
 * 1. Long-pressing a row asks whether to delete it, and tapping a row opens
 * SuggestionInteractActivity with that item.
 */
package cn.com.dorlatec.chitec.ui.mine.advise

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import cn.com.dorlatec.base.widget.RecyclerViewDivider
import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.base.BaseListActivity
import cn.com.dorlatec.chitec.cache.Local
import cn.com.dorlatec.chitec.entity.SuggestionFeedback
import cn.com.dorlatec.chitec.ext.onClick
import cn.com.dorlatec.chitec.ext.toastLong
import cn.com.dorlatec.chitec.ext.toastShort
import cn.com.dorlatec.chitec.ui.mine.MineViewModel
import cn.com.dorlatec.chitec.widget.CustomDialog

import com.blankj.utilcode.util.BarUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.tabs.TabLayout

import kotlinx.android.synthetic.main.activity_advise.*

import org.jetbrains.anko.startActivity

class AdviseAboutActivity :
    BaseListActivity<MineViewModel, SuggestionFeedback>() {
    /**
     * Holds the latest confirmation dialog so both of its buttons can dismiss it; each call to
     * showDeleteConfirmDialog replaces it.
     */
    private var deleteDialog:CustomDialog?=null

    override fun getLayoutResId() = R.layout.activity_advise

    override fun getItemLayoutResId() = R.layout.item_historical_suggestion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BarUtils.setStatusBarLightMode(this, true)
        // recyclerView is nullable here, hence the safe call; the divider is drawn under each row
        // in light grey.
        recyclerView?.addItemDecoration(RecyclerViewDivider(
            mode = RecyclerViewDivider.MODE_BOTTOM,
            dividerColor = 0xFFEEEEEE.toInt()))
        titleBar.setTitleText("建议反馈")
        //0：提交建议 1：历史建议
        tabLayout.addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Positions other than 0 and 1 change nothing, so an extra tab would leave both
                // views as they were.
                when (tab.position) {
                    0 -> {
                        llAddSuggestion.visibility = View.VISIBLE
                        recyclerView!!.visibility = View.GONE
                    }
                    1 -> {
                        llAddSuggestion.visibility = View.GONE
                        recyclerView!!.visibility = View.VISIBLE
                    }
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }
        })
        // Both fields must be non-empty, and text made only of spaces still counts as non-empty
        // because only isEmpty is checked.
        btnChange.setOnClickListener {
            if (etTitle.text.toString().isEmpty()) {
                toastShort("请输入建议标题")
                return@setOnClickListener
            }
            if (etContent.text.toString().isEmpty()) {
                toastShort("请输入内容")
                return@setOnClickListener
            }
            // The outcome arrives through addSuggestionSuccess, whose observer closes this screen.
            viewModel.addSuggestion(
                etTitle.text.toString(),
                etContent.text.toString(),
                Local.name,
                Local.memberId
            )

        }
        pageNo = 1
        // The observers are registered after this request, yet they still get its result, because
        // LiveData hands its latest value to a new observer once the activity is started.
        viewModel.getSuggestionFeedback(Local.memberId,pageNo, pageSize)
        setObserver()
    }

    /**
     * 删除建议确认弹框
     */
    fun showDeleteConfirmDialog(id: String) {
        val contentView = LayoutInflater.from(this).inflate(
            R.layout.dialog_confirm_delete_advise,
            null
        )
        // These listeners are set before deleteDialog is assigned, which works because they read
        // it only when clicked, after the assignment below has run.
        with(contentView){
            this.findViewById<View>(R.id.tv_ok).setOnClickListener {
                // The dialog closes at once, while the success toast and the list reload come from
                // the deleteSuggestion observer.
                viewModel.deleteSuggestion(id)
                deleteDialog!!.dismiss()
            }
            this.findViewById<View>(R.id.tv_cancel).setOnClickListener { deleteDialog!!.dismiss() }
        }
        deleteDialog =
            CustomDialog.Builder(this).setContentView(contentView).widthPercentage(0.75f)
                .create()
            deleteDialog!!.show()
    }

    /**
     * Binds one history row and sets its listeners again on every bind, so a recycled view holder
     * acts on the item it now shows; for example, status "02" shows 首次作答 and any unlisted status
     * shows empty text.
     */
    override fun onInflateItemView(helper: BaseViewHolder, item: SuggestionFeedback){
        helper.setText(R.id.tv_title,item.suggestionTitle)
        helper.setText(R.id.tv_date_time,item.askDate)
        when(item.status){
            "01"->helper.setText(R.id.tv_reply,"未作答")
            "02"->helper.setText(R.id.tv_reply,"首次作答")
            "03"->helper.setText(R.id.tv_reply,"多次作答")
            "04"->helper.setText(R.id.tv_reply,"删除")
            "05"->helper.setText(R.id.tv_reply,"用户删除")
            else->helper.setText(R.id.tv_reply,"")
        }
        helper.getView<ConstraintLayout>(R.id.item).setOnLongClickListener {
            showDeleteConfirmDialog(item.id)
            // Returning true consumes the long press, so the tap handler on the same view does not
            // also fire.
            return@setOnLongClickListener true
        }
        helper.getView<View>(R.id.item).onClick {
            // The whole item goes into the Intent under "suggestionFeedback", so anko must be able
            // to store SuggestionFeedback as an extra, for example as Serializable or Parcelable.
            startActivity<SuggestionInteractActivity>(Pair("suggestionFeedback",item))
        }
    }

    private fun setObserver() {
        // A successful submission closes the screen, so the list is not refreshed here.
        viewModel.addSuggestionSuccess.observe(this, Observer {
            val toastSuccess = Toast.makeText(this, "提交成功！", Toast.LENGTH_SHORT)
            toastSuccess.show()
            finish()
        })
        viewModel.suggestionFeedbackSuccess.observe(this, Observer {
            // A null result is treated as an empty page.
            setLoadMoreAdapterData(it?: listOf(),pageSize)
        })
        viewModel.deleteSuggestionSuccess.observe(this, Observer {
            val toastSuccess = Toast.makeText(this,"删除成功！",Toast.LENGTH_SHORT)
            toastSuccess.show()
            // After a delete the list is reloaded from page 1, because removed rows shift the
            // contents of later pages; the list helper's page goes back too, so page 1 replaces the list.
            pageNo = 1
            baseListHelper.mPageNo = 1
            viewModel.getSuggestionFeedback(Local.memberId,pageNo, pageSize)
        })
        // Only failures of the list request are reported here, with one long toast per failure.
        viewModel.suggestionFeedbackFail.observe(this, Observer {
            toastLong("出了点错，请重新尝试")
        })

    }

    override fun isLoadMoreEnabled() = true

    /**
     * pageNo is advanced after the base handling, so the first load-more asks for page 2 with page
     * size 20.
     */
    override fun onLoadMore() {
        super.onLoadMore()
        pageNo++
        viewModel.getSuggestionFeedback(Local.memberId,pageNo, pageSize)

    }


    /**
     * pageSize is shared by every list request, and pageNo is the last page requested, starting at
     * 1.
     */
    private val pageSize = 20
    private var pageNo = 1
}
