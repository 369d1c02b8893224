/*
 * Searches journals by keyword and shows the results as a paged list with load-more. The first
 * page is fetched in onCreate for the keyword passed in the intent. The search button restarts
 * paging at page 1 with the edited text. onLoadMore asks for the following page of the stored
 * keyword. Every result page arrives through the view model's LiveData observer and is handed to
 * the base list helper. Tapping a row opens the PDF viewer, but only for files whose path ends in
 * PDF.
 */
package cn.com.dorlatec.chitec.ui.journals

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import cn.com.dorlatec.base.widget.RecyclerViewDivider
import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.base.BaseListActivity
import cn.com.dorlatec.chitec.entity.PeriodicalInfo
import cn.com.dorlatec.chitec.ext.onClick
import cn.com.dorlatec.chitec.ext.toastLong
import com.blankj.utilcode.util.BarUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlinx.android.synthetic.main.activity_journal_search.*
import org.jetbrains.anko.startActivity

class JournalSearchListActivity : BaseListActivity<JournalViewModel, PeriodicalInfo>() {

    private var journalList = ArrayList<PeriodicalInfo>()

    /**
     * Page counter for the next request. It is reset to 1 together with baseListHelper.mPageNo on
     * each new search so both counters agree.
     */
    private var pageNo = 1

    private var pageSize = 20

    /**
     * Keyword of the last search started. onLoadMore pages on this value, not on the current
     * contents of the text field.
     */
    private var keyWord: String = ""

    override fun getItemLayoutResId(): Int = R.layout.item_journal

    override fun getLayoutResId(): Int = R.layout.activity_journal_search

    override fun isLoadMoreEnabled(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BarUtils.setStatusBarLightMode(this, true)
        val keyWord = intent.getStringExtra("keyWord")
        // The `!!` throws if the activity is started without a "keyWord" extra.
        this.keyWord = keyWord!!
        etSearch.setText(keyWord)
        recyclerView?.addItemDecoration(RecyclerViewDivider(RecyclerViewDivider.MODE_BOTTOM, 0, 0xFFEEEEEE.toInt()))
        // At this point the field text equals the intent keyword, so page 1 of that keyword is
        // requested.
        viewModel.getSearchPeriodical(etSearch.text.toString(), pageNo, pageSize)
        btnSearch.onClick {
            hideSoftKeyboard(etSearch)
            pageNo = 1
            baseListHelper.mPageNo = 1
            this.keyWord = etSearch.text.toString()
            viewModel.getSearchPeriodical(this.keyWord, pageNo, pageSize)
        }
        setObserver()
    }

    /**
     * 关闭软键盘
     */
    fun hideSoftKeyboard(view: EditText) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // HIDE_NOT_ALWAYS hides the keyboard unless the user forced it open explicitly.
        imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    private fun setObserver() {
        // Each emitted list is passed with pageSize so the base class can judge from its size
        // whether more pages remain.
        viewModel.getSearchPeriodicalSuccess.observe(this, Observer {
            journalList = it as ArrayList<PeriodicalInfo>
            setLoadMoreAdapterData(journalList, pageSize)
        })
    }

    override fun onInflateItemView(helper: BaseViewHolder, item: PeriodicalInfo) {
        helper.getView<TextView>(R.id.tv_play_count).visibility = View.GONE
        helper.getView<ImageView>(R.id.iv_image).visibility = View.GONE
        helper.setText(R.id.tv_title, item.fileName)
        // Keeps the text after the last slash, so "a/b/cover.jpg" gives "cover.jpg". A path with
        // no slash gives lastIndexOf -1, so the whole path is kept.
        val imageName = item.imgPath.substring(item.imgPath.lastIndexOf("/") + 1)
        helper.getView<ConstraintLayout>(R.id.clItem).onClick {
            // The check is case-insensitive and looks only at the last three letters, with no dot
            // required. "x.pdf" and "xPdF" both pass.
            if (item.filePath.toUpperCase().endsWith("PDF")) {
                // Collect type "01" marks these items as PDF journals. The video list sends "02"
                // for the same collect extras.
                startActivity<JournalPDFActivity>(Pair("title", item.fileName),
                        Pair("url", item.filePath),
                        Pair("collectId", item.id),
                        Pair("collectTitle", item.fileName),
                        Pair("collectType", "01"),
                        Pair("createUserId", item.createUserId),
                        Pair("createUserName", item.createUserName),
                        Pair("imageName", imageName),
                        Pair("journalId", item.id))
            } else {
                // Any other file type only shows a long toast and opens nothing.
                toastLong("格式错误")
            }
        }
    }

    override fun onLoadMore() {
        super.onLoadMore()
        // Moved forward before the request, so the next page is asked for. The next page is of the
        // keyword last searched, not of text typed since.
        pageNo++
        viewModel.getSearchPeriodical(keyWord, pageNo, pageSize)
    }
}
