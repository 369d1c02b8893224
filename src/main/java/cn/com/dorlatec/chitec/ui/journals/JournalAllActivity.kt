/*
 * Shows a paged list of journal items filtered by values passed in the intent, with two tabs that
 * switch between PDF and video ("mp4") entries. onCreate reads the filters, selects the starting
 * tab and sends the first getAllPeriodical request. The tab listener and onLoadMore send further
 * requests with the same filters, changing only fileType and pageNo. Results arrive through the
 * getAllPeriodicalSuccess observer and are handed to the base class's load-more adapter. Each
 * row's look and its click target depend on the tab selected when the row is bound or clicked.
 */
package cn.com.dorlatec.chitec.ui.journals

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import cn.com.dorlatec.base.widget.RecyclerViewDivider
import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.base.BaseListActivity
import cn.com.dorlatec.chitec.cache.Local
import cn.com.dorlatec.chitec.entity.PeriodicalInfo
import cn.com.dorlatec.chitec.ext.onClick
import coil.load
import com.blankj.utilcode.util.BarUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.tabs.TabLayout
import org.jetbrains.anko.startActivity

class JournalAllActivity : BaseListActivity<JournalViewModel, PeriodicalInfo>() {
    /**
     * Holds the page most recently delivered by the observer, since each delivery replaces it
     * rather than adding to it.
     */
    private var journalList: ArrayList<PeriodicalInfo> = arrayListOf()
    private var parentId = ""
    private var childId = ""
    /**
     * Request type, "pdf" for tab 0 and "mp4" for tab 1; onCreate replaces this default with the
     * intent value, and selecting a tab changes it again.
     */
    private var fileType = "pdf"
    /**
     * Page number sent with each request; it is reset to 1 on a tab change and increased in
     * onLoadMore.
     */
    private var pageNo = 1
    private var pageSize = 20
    private var searchText = ""
    private var lookCategory = "01"
    private var fileYear = ""
    private var fileNo = ""
    override fun getLayoutResId(): Int {
        return R.layout.activity_all_journals
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BarUtils.setStatusBarLightMode(this, true)
        // Each extra is read with !!, so starting this activity without any one of these seven
        // strings throws a NullPointerException here.
        lookCategory = intent.getStringExtra("lookCategory")!!
        fileYear = intent.getStringExtra("fileYear")!!
        fileNo = intent.getStringExtra("fileNo")!!
        parentId = intent.getStringExtra("parentId")!!
        childId = intent.getStringExtra("childId")!!
        searchText = intent.getStringExtra("searchText")!!
        fileType = intent.getStringExtra("fileType")!!
        // The request always uses the level from Local.memLvl, so this replaces the
        // lookCategory extra read above.
        lookCategory = Local.memLvl
        // The tab is selected before the listener below is attached, so this selection sends no
        // request; the first load is the explicit call after the listener.
        if (fileType == "pdf") {
            findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!.select()
        } else {
            findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        }
        recyclerView?.addItemDecoration(RecyclerViewDivider(RecyclerViewDivider.MODE_BOTTOM, dividerColor = 0xFFEEEEEE.toInt()))
        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                when (tab.position) {
                    0 -> {
                        // Switching tabs restarts at page 1 in both this class and baseListHelper,
                        // so the new file type is requested from its first page.
                        pageNo = 1
                        baseListHelper.mPageNo = 1
                        fileType = "pdf"
                        viewModel.getAllPeriodical(fileYear, fileNo, fileType, parentId, childId, searchText, lookCategory, pageNo, pageSize)
                    }
                    1 -> {
                        pageNo = 1
                        baseListHelper.mPageNo = 1
                        fileType = "mp4"
                        viewModel.getAllPeriodical(fileYear, fileNo, fileType, parentId, childId, searchText, lookCategory, pageNo, pageSize)
                    }
                }
            }
        })
        // First request, using the intent's fileType; for example, "mp4" asks for page 1 of videos
        // with a pageSize of 20.
        viewModel.getAllPeriodical(fileYear, fileNo, fileType, parentId, childId, searchText, lookCategory, pageNo, pageSize)
        setObserver()
    }

    private fun setObserver() {
        viewModel.getAllPeriodicalSuccess.observe(this, Observer {
            if (fileType == "pdf") {
                journalList = it as ArrayList<PeriodicalInfo>
                setLoadMoreAdapterData(journalList, pageSize)
            } else {
                journalList = it as ArrayList<PeriodicalInfo>
                setLoadMoreAdapterData(journalList, pageSize)
            }

        })
    }

    override fun getItemLayoutResId(): Int {
        return R.layout.item_journal
    }

    override fun onInflateItemView(helper: BaseViewHolder, item: PeriodicalInfo) {
        // Visibility follows the tab selected at bind time: tab 0 (PDF) hides the play count and
        // image, and tab 1 shows them.
        if (findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition == 0) {
            helper.getView<TextView>(R.id.tv_play_count).visibility = View.GONE
            helper.getView<ImageView>(R.id.iv_image).visibility = View.GONE
        } else {
            helper.getView<TextView>(R.id.tv_play_count).visibility = View.VISIBLE
            helper.getView<ImageView>(R.id.iv_image).visibility = View.VISIBLE
        }
        val imgPath = item.imgPath
        // Keeps the text after the last slash, so "img/2/cover.png" gives "cover.png"; with no
        // slash, lastIndexOf returns -1 and the whole path is kept.
        var imageName: String? = imgPath.substring(item.imgPath.lastIndexOf("/") + 1)
        if (imageName == null) {
            imageName = ""
        }
        helper.setText(R.id.tv_title, item.fileName)
        // The play-count view displays the publish date.
        helper.setText(R.id.tv_play_count, item.publishDate)
        helper.getView<ImageView>(R.id.iv_image).load(item.imgPath)

        helper.getView<ConstraintLayout>(R.id.clItem).onClick {
            // The destination depends on the tab selected at click time: tab 0 opens
            // JournalPDFActivity with collectType "01" plus a journalId, and tab 1 opens
            // JournalWebViewActivity with "02".
            if (findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition == 0) {
                startActivity<JournalPDFActivity>(
                    "title" to item.fileName,
                    "url" to item.filePath,
                    "collectId" to item.id,
                    "collectTitle" to item.fileName,
                    "collectType" to "01",
                    "createUserId" to item.createUserId,
                    "createUserName" to item.createUserName,
                    "imageName" to imageName,
                    "journalId" to item.id,
                )
            } else {
                //期刊视频的Url
                startActivity<JournalWebViewActivity>(
                    "title" to item.fileName,
                    "url" to item.filePath,
                    "collectId" to item.id,
                    "collectTitle" to item.fileName,
                    "collectType" to "02",
                    "createUserId" to item.createUserId,
                    "createUserName" to item.createUserName,
                    "imageName" to imageName
                )
            }
        }
    }

    override fun isLoadMoreEnabled(): Boolean {
        return true
    }

    override fun onLoadMore() {
        super.onLoadMore()
        // pageNo advances after the base call, and then the next page is requested with the
        // current filters and fileType.
        pageNo++
        viewModel.getAllPeriodical(fileYear, fileNo, fileType, parentId, childId, searchText, lookCategory, pageNo, pageSize)
    }
}
