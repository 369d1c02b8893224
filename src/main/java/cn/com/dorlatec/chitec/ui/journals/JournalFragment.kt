/*
 * Shows a banner carousel and a list of periodicals on two tabs: PDF items on tab 0 and MP4 items
 * on tab 1. The list is filtered by a two-level category, a year, an issue number, the search text
 * and a view level. initView wires the tabs, the picker dialogs and the buttons, then starts the
 * banner, year and category requests and registers the LiveData observers in setObserver. The
 * results cascade: the category result picks the first parent and child and loads the list, and
 * the year result picks the first year and asks for its issue numbers, whose result loads the list
 * again. parentId, childId and fileType are shared by every handler, and the year and issue
 * filters are read back from the tvYear and tvNo labels, where a placeholder label means an empty
 * filter.
 */
package cn.com.dorlatec.chitec.ui.journals

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import cn.bingoogolapple.bgabanner.BGABanner
import cn.bingoogolapple.bgabanner.BGALocalImageSize
import cn.com.dorlatec.base.base.BaseVMFragment
import cn.com.dorlatec.base.widget.RecyclerViewDivider
import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.cache.Local
import cn.com.dorlatec.chitec.common.CommonCallback
import cn.com.dorlatec.chitec.entity.AllCategory
import cn.com.dorlatec.chitec.entity.PeriodicalInfo
import cn.com.dorlatec.chitec.ext.dp
import cn.com.dorlatec.chitec.ext.onClick
import cn.com.dorlatec.chitec.ext.toastLong

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.tabs.TabLayout

import kotlinx.android.synthetic.main.fragment_journals.*

import org.jetbrains.anko.startActivity

/**
 * 期刊
 */
class JournalFragment: BaseVMFragment<JournalViewModel>() {

    /**
     * Adapter for the PDF tab; every result arriving while fileType is "pdf" is pushed into it.
     */
    lateinit var bookAdapter: JournalBookAdapter

    /**
     * Adapter for the MP4 tab; it receives results while fileType is anything other than "pdf".
     */
    lateinit var videoAdapter: JournalVideoAdapter

    /**
     * Gets the fileName of each banner entry that has an image, appended in the same order as the
     * slides are built.
     */
    private val imageTitleUrlList = arrayListOf<String>()

    /**
     * The latest non-empty banner result, kept so the carousel can be rebuilt from it.
     */
    private var bannerList: List<PeriodicalInfo>? = null

    /**
     * Points to the image view of the slide bound most recently; each bind overwrites it.
     */
    private var simpleDraweeView: SimpleDraweeView? = null
    private var contentTv: TextView? = null

    /**
     * Created on the first tap on the first-level selector and reused afterwards, so its click
     * listener is attached only once.
     */
    private var journalClassifyDialog: JournalClassifyDialog? = null

    private var journalClassify2Dialog: JournalClassify2Dialog? = null

    /**
     * First-level categories from the latest category result; the indexes the dialogs return are
     * positions in this list.
     */
    private var firstList = arrayListOf<AllCategory>()

    /**
     * Children of the chosen first-level category; the second-level dialog opens only when this
     * list is non-empty.
     */
    private var secondList = arrayListOf<AllCategory.Category>()

    /**
     * The list the visible adapter holds. A successful result replaces it with the result list
     * itself, and the empty-state paths clear it in place.
     */
    private var journalList = arrayListOf<PeriodicalInfo>()

    /**
     * Empty means no first-level category is chosen. A tab switch sends a request only when this
     * and childId are both non-empty.
     */
    private var parentId = ""

    private var childId = ""

    /**
     * "pdf" or "mp4", set by the selected tab; the periodical observer reads it to pick the
     * adapter that gets the result.
     */
    private var fileType = "pdf"

    /**
     * Stays at 1 in every shown path, so each request asks for the first page of up to pageSize
     * rows.
     */
    private var pageNo = 1

    private var pageSize = 50

    /**
     * Sent with every list request and passed to JournalAllActivity; initView replaces the default
     * with Local.memLvl when that is non-null.
     */
    private var lookCategory = "01"

    /**
     * Set when a year is picked. The requests themselves read the year from tvYear rather than
     * from this field.
     */
    private var year = ""

    private var journalNo = ""

    /**
     * The year and issue dialogs are two separate JournalYearOrNoDialog instances, each with its
     * own listener and list.
     */
    private var journalYearDialog: JournalYearOrNoDialog? = null

    private var journalNoDialog: JournalYearOrNoDialog? = null

    private var yearList = arrayListOf<String>()

    private var journalNoList = arrayListOf<String>()

    /**
     * Fresco has to be initialized before a SimpleDraweeView, such as a banner slide, is inflated,
     * so it is set up before the layout id is returned.
     */
    override fun layoutId(): Int {
        Fresco.initialize(requireActivity())
        return R.layout.fragment_journals
    }

    override fun initView(savedInstanceState: Bundle?) {
        // A non-null Local.memLvl overrides the default lookCategory before any request is built.
        if (Local.memLvl != null) {
            lookCategory = Local.memLvl
        }
        bookAdapter = JournalBookAdapter()
        videoAdapter = JournalVideoAdapter()
        // Tab 0 is the PDF tab, so the book adapter is attached first to match the initial
        // fileType of "pdf".
        recyclerView.adapter = bookAdapter
        recyclerView.addItemDecoration(
            RecyclerViewDivider(
                RecyclerViewDivider.MODE_BOTTOM, dividerColor = 0xFFEEEEEE.toInt(), paddingLeft = 15.dp()
            )
        )
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                // Position 0 switches to PDF and position 1 to MP4. fileType changes before the
                // request is sent, so the observer routes the result to the adapter that was just
                // attached.
                when (tab.position) {
                    0 -> {
                        fileType = "pdf"
                        recyclerView.adapter = bookAdapter
                        val yearText = tvYear.text.toString()
                        val noText = tvNo.text.toString()
                        // A label that still shows its placeholder text becomes an empty filter;
                        // any other label text is sent as it is. The same mapping appears in every
                        // handler below.
                        val year = if (yearText == "年份") {
                            ""
                        } else {
                            yearText
                        }
                        val no = if (noText == "刊期" || noText == "暂无刊期") {
                            ""
                        } else {
                            noText
                        }
                        // Without both category ids nothing is requested, and the list is emptied
                        // so the new tab does not show the other tab's items.
                        if (parentId != "" && childId != "") {
                            viewModel.getAllPeriodical(
                                year,
                                no,
                                "pdf",
                                parentId,
                                childId,
                                etSearch.text.toString(),
                                lookCategory,
                                pageNo,
                                pageSize
                            )
                        } else {
                            journalList.clear()
                            bookAdapter.setNewInstance(journalList)
                            bookAdapter.notifyDataSetChanged()
                        }
                    }
                    1 -> {
                        val yearText = tvYear.text.toString()
                        val noText = tvNo.text.toString()
                        // Same label-to-filter mapping as on tab 0. Here fileType and the adapter
                        // change after the filters are read, which does not affect the filters.
                        val year = if (yearText == "年份") {
                            ""
                        } else {
                            yearText
                        }
                        val no = if (noText == "刊期" || noText == "暂无刊期") {
                            ""
                        } else {
                            noText
                        }
                        fileType = "mp4"
                        recyclerView.adapter = videoAdapter
                        if (parentId != "" && childId != "") {
                            viewModel.getAllPeriodical(
                                year,
                                no,
                                "mp4",
                                parentId,
                                childId,
                                etSearch.text.toString(),
                                lookCategory,
                                pageNo,
                                pageSize
                            )
                        } else {
                            journalList.clear()
                            videoAdapter.setNewInstance(journalList)
                            videoAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }
        })
        initBanner()

        rlClassify1.onClick {
            // The dialog and its listener are built only once, and the dialog is placed below the
            // bottom edge of llTopic.
            if (journalClassifyDialog == null) {
                journalClassifyDialog = JournalClassifyDialog()
                journalClassifyDialog!!.setTopOffset(llTopic.bottom)
                journalClassifyDialog!!.setOnItemClickListener(object : CommonCallback<Int> {
                    override fun onCallback(s: Int?) {
                        // s is the row index the dialog reports, used as a position in firstList;
                        // the parent id and its label update at once.
                        parentId = firstList[s!!].id
                        tvClassify1.text = firstList[s].categoryName
                        tvClassify1.setTextColor(resources.getColor(R.color.color_primary))
                        // A parent with children auto-selects its first child and reloads the
                        // list. A parent without children has no child id, so the list is emptied
                        // instead.
                        if (firstList[s].children != null && firstList[s].children.size > 0) {
                            secondList.clear()
                            secondList.addAll(firstList[s].children)
                            tvClassify2.text = firstList[s].children[0].categoryName
                            tvClassify2.setTextColor(resources.getColor(R.color.color_primary))
                            childId = firstList[s].children[0].id
                            val year = if (tvYear.text.toString() == "年份") {
                                ""
                            } else {
                                tvYear.text.toString()
                            }
                            val no = if (tvNo.text.toString() == "刊期" || tvNo.text.toString() == "暂无刊期") {
                                ""
                            } else {
                                tvNo.text.toString()
                            }
                            // The request type follows the selected tab rather than fileType. Both
                            // calls pass the chosen parent and its first child.
                            if (tabLayout.selectedTabPosition == 0) {
                                viewModel.getAllPeriodical(
                                    year,
                                    no,
                                    "pdf",
                                    firstList[s].id,
                                    firstList[s].children[0].id,
                                    etSearch.text.toString(),
                                    lookCategory,
                                    pageNo,
                                    pageSize
                                )
                            } else {
                                viewModel.getAllPeriodical(
                                    year,
                                    no,
                                    "mp4",
                                    firstList[s].children[0].parentId,
                                    firstList[s].children[0].id,
                                    etSearch.text.toString(),
                                    lookCategory,
                                    pageNo,
                                    pageSize
                                )
                            }
                        } else {
                            // With no children, the second-level label shows its empty-category
                            // text and childId is cleared. That also stops later tab switches from
                            // sending requests until a parent with children is chosen.
                            secondList.clear()
                            tvClassify2.text = "暂无分类"
                            tvClassify2.setTextColor(resources.getColor(R.color.text_primary))
                            childId = ""
                            if (tabLayout.selectedTabPosition == 0) {
                                journalList.clear()
                                bookAdapter.setNewInstance(journalList)
                                bookAdapter.notifyDataSetChanged()
                            } else {
                                journalList.clear()
                                videoAdapter.setNewInstance(journalList)
                                videoAdapter.notifyDataSetChanged()
                            }
                        }
                    }
                })

            }
            // With no fragmentManager the dialog is not shown. showNow commits at once, so the
            // dialog is already added when the data is handed to it.
            fragmentManager?.let {
                journalClassifyDialog!!.showNow(it, "")
            }
            // The current firstList is passed on every open, so the dialog shows the latest
            // category result.
            journalClassifyDialog!!.setAdapterData(firstList)
        }

        rlClassify2.onClick {
            // The second-level picker opens only when the chosen parent has children; otherwise
            // the list is emptied and a toast is shown.
            if (secondList.size > 0) {
                if (journalClassify2Dialog == null) {
                    journalClassify2Dialog = JournalClassify2Dialog()
                    journalClassify2Dialog!!.setTopOffset(llTopic.bottom)
                    journalClassify2Dialog!!.setOnItemClickListener(object : CommonCallback<Int> {
                        override fun onCallback(s: Int?) {
                            tvClassify2.text = secondList[s!!].categoryName
                            tvClassify2.setTextColor(resources.getColor(R.color.color_primary))
                            // Both ids come from the chosen child entry, so parentId follows the
                            // child's own parentId.
                            parentId = secondList[s].parentId
                            childId = secondList[s].id
                            val year = if (tvYear.text.toString() == "年份") {
                                ""
                            } else {
                                tvYear.text.toString()
                            }
                            val no = if (tvNo.text.toString() == "刊期" || tvNo.text.toString() == "暂无刊期") {
                                ""
                            } else {
                                tvNo.text.toString()
                            }
                            if (tabLayout.selectedTabPosition == 0) {
                                viewModel.getAllPeriodical(
                                    year,
                                    no,
                                    "pdf",
                                    secondList[s].parentId,
                                    secondList[s].id,
                                    etSearch.text.toString(),
                                    lookCategory,
                                    pageNo,
                                    pageSize
                                )
                            } else {
                                viewModel.getAllPeriodical(
                                    year,
                                    no,
                                    "mp4",
                                    secondList[s].parentId,
                                    secondList[s].id,
                                    etSearch.text.toString(),
                                    lookCategory,
                                    pageNo,
                                    pageSize
                                )
                            }
                        }
                    })

                }
                fragmentManager?.let {
                    journalClassify2Dialog!!.showNow(it, "")
                }
                journalClassify2Dialog!!.setAdapterData(secondList)
            } else {
                // Clearing childId here means later tab switches skip the request until a child is
                // chosen again.
                childId = ""
                toastLong("暂无此分类哦!")
                if (tabLayout.selectedTabPosition == 0) {
                    journalList.clear()
                    bookAdapter.setNewInstance(journalList)
                    bookAdapter.notifyDataSetChanged()
                } else {
                    journalList.clear()
                    videoAdapter.setNewInstance(journalList)
                    videoAdapter.notifyDataSetChanged()
                }
            }
        }

        btnSearch.onClick {
            // The keyboard is hidden before the empty check, so it closes even when a toast
            // follows.
            hideSoftKeyboard(etSearch)
            if(etSearch.text.toString().isEmpty()){
                toastLong("请输入关键字！")
            }else{
                // The search opens JournalSearchListActivity with the keyword; the list on this
                // screen is not reloaded.
                val keyWord = etSearch.text.toString()
                requireActivity().startActivity<JournalSearchListActivity>("keyWord" to keyWord)
            }
        }

        rlYear.onClick {
            // Does nothing until the year result has filled yearList.
            if (yearList.size > 0) {
                if (journalYearDialog == null) {
                    journalYearDialog = JournalYearOrNoDialog()
                    journalYearDialog!!.setTopOffset(llYearOrNo.bottom)
                    journalYearDialog!!.setOnItemClickListener(object : CommonCallback<Int> {
                        override fun onCallback(s: Int?) {
                            // The chosen year is shown in tvYear, and tvYear is where later
                            // requests read it from.
                            year = yearList[s!!]
                            tvYear.text = yearList[s]
                            tvYear.setTextColor(resources.getColor(R.color.color_primary))
                            if (yearList[s] != null) {
                                // Old issue numbers are dropped before the chosen year's numbers
                                // are requested. getNoSuccess then sets tvNo and reloads the list.
                                journalNoList.clear()
                                viewModel.getFileNo(year)
                            } else {
                                journalNoList.clear()
                                tvNo.text = "暂无刊期"
                                tvNo.setTextColor(resources.getColor(R.color.text_primary))
                                val yearText = tvYear.text.toString()
                                val noText = tvNo.text.toString()
                                val year = if (yearText == "年份") {
                                    ""
                                } else {
                                    yearText
                                }
                                val no = if (noText == "刊期" || noText == "暂无刊期") {
                                    ""
                                } else {
                                    noText
                                }
                                viewModel.getAllPeriodical(
                                    year,
                                    no,
                                    fileType,
                                    parentId,
                                    childId,
                                    etSearch.text.toString(),
                                    lookCategory,
                                    pageNo,
                                    pageSize
                                )
                            }
                        }
                    })

                }
                fragmentManager?.let {
                    journalYearDialog!!.showNow(it, "")
                }
                journalYearDialog!!.setAdapterData(yearList)
            }
        }

        rlNo.onClick {
            // Does nothing until issue numbers have arrived for the current year.
            if (journalNoList.size > 0) {
                if (journalNoDialog == null) {
                    journalNoDialog = JournalYearOrNoDialog()
                    journalNoDialog!!.setTopOffset(llYearOrNo.bottom)
                    journalNoDialog!!.setOnItemClickListener(object : CommonCallback<Int> {
                        override fun onCallback(s: Int?) {
                            // The picked number is written to tvNo first, so the mapping just
                            // below reads it back as the issue filter.
                            journalNo = journalNoList[s!!]
                            tvNo.text = journalNoList[s]
                            tvNo.setTextColor(resources.getColor(R.color.color_primary))
                            val yearText = tvYear.text.toString()
                            val noText = tvNo.text.toString()
                            val year = if (yearText == "年份") {
                                ""
                            } else {
                                yearText
                            }
                            val no = if (noText == "刊期" || noText == "暂无刊期") {
                                ""
                            } else {
                                noText
                            }
                            // This request uses fileType, so it follows the current tab; the
                            // category branches above choose the type from the selected tab
                            // position instead.
                            viewModel.getAllPeriodical(
                                year,
                                no,
                                fileType,
                                parentId,
                                childId,
                                etSearch.text.toString(),
                                lookCategory,
                                pageNo,
                                pageSize
                            )
                        }
                    })

                }
                fragmentManager?.let {
                    journalNoDialog!!.showNow(it, "")
                }
                journalNoDialog!!.setAdapterData(journalNoList)
            }
        }

        // The banner, year and category requests go out before setObserver registers the observers.
        // observe(viewLifecycleOwner) hands an observer the latest value it holds once the
        // observer becomes active, so a result that arrives first is still delivered.
        viewModel.getBanner()
        viewModel.getFileYear()
        viewModel.getAllCategorys()
        setObserver()

        // Opens JournalAllActivity with the same filter values a list request from this screen
        // would send, with placeholder labels already turned into empty strings.
        tvMore.onClick {
            val yearText = tvYear.text.toString()
            val noText = tvNo.text.toString()
            val year = if (yearText == "年份") {
                ""
            } else {
                yearText
            }
            val no = if (noText == "刊期" || noText == "暂无刊期") {
                ""
            } else {
                noText
            }
            requireActivity().startActivity<JournalAllActivity>(
                "fileYear" to year,
                "fileNo" to no,
                "lookCategory" to lookCategory,
                "searchText" to etSearch.text.toString(),
                "parentId" to parentId,
                "childId" to childId,
                "fileType" to fileType
            )
        }
    }

    /**
     * Has no body; the requests and observers are set up in initView.
     */
    override fun initData() {
    }

    /**
     * Has no body; observer registration is done by setObserver, called from initView.
     */
    override fun createObserver() {

    }

    /**
     * Registers one observer per success and failure LiveData for the four requests, each tied to
     * viewLifecycleOwner. Each failure only shows a toast. Each success either updates labels and
     * shared state or starts the next request.
     */
    private fun setObserver() {
        // The category result replaces firstList, then auto-selects the first parent and, when it
        // has any, that parent's first child.
        viewModel.getAllCategorySuccess.observe(viewLifecycleOwner) {
            firstList.clear()
            firstList.addAll(it)
            if (firstList.size > 0) {
                parentId = firstList[0].id
                tvClassify1.text = firstList[0].categoryName
                tvClassify1.setTextColor(resources.getColor(R.color.color_primary))
                if (firstList[0].children.size > 0) {
                    secondList.clear()
                    secondList.addAll(firstList[0].children)
                    childId = firstList[0].children[0].id
                    tvClassify2.text = firstList[0].children[0].categoryName
                    tvClassify2.setTextColor(resources.getColor(R.color.color_primary))
                    val year = if (tvYear.text.toString() == "年份") {
                        ""
                    } else {
                        tvYear.text.toString()
                    }
                    val no = if (tvNo.text.toString() == "刊期" || tvNo.text.toString() == "暂无刊期") {
                        ""
                    } else {
                        tvNo.text.toString()
                    }
                    // The first load after the category result always asks for "pdf", with the
                    // first parent and child ids passed directly.
                    viewModel.getAllPeriodical(
                        year,
                        no,
                        "pdf",
                        firstList[0].id,
                        firstList[0].children[0].id,
                        etSearch.text.toString(),
                        lookCategory,
                        pageNo,
                        pageSize
                    )
                } else {
                    // The first parent has no children, so there is nothing to request and the
                    // list of the visible tab is emptied.
                    secondList.clear()
                    childId = ""
                    if (tabLayout.selectedTabPosition == 0) {
                        journalList.clear()
                        bookAdapter.setNewInstance(journalList)
                        bookAdapter.notifyDataSetChanged()
                    } else {
                        journalList.clear()
                        videoAdapter.setNewInstance(journalList)
                        videoAdapter.notifyDataSetChanged()
                    }
                }
            } else {
                // An empty category result clears both ids, so tab switches make no request until
                // categories arrive.
                childId = ""
                parentId = ""
                if (tabLayout.selectedTabPosition == 0) {
                    journalList.clear()
                    bookAdapter.setNewInstance(journalList)
                    bookAdapter.notifyDataSetChanged()
                } else {
                    journalList.clear()
                    videoAdapter.setNewInstance(journalList)
                    videoAdapter.notifyDataSetChanged()
                }
            }
        }

        viewModel.getAllCategoryFail.observe(viewLifecycleOwner) {
            toastLong("出了点错，请重新尝试")
        }

        viewModel.getAllPeriodicalSuccess.observe(viewLifecycleOwner) {
            if (fileType == "pdf") {
                // The result list itself becomes journalList, so a later clear() empties the list
                // the adapter shows. fileType is read when the result arrives, not when it was
                // requested.
                journalList = it as ArrayList<PeriodicalInfo>
                bookAdapter.setNewInstance(journalList)
                bookAdapter.notifyDataSetChanged()
            } else {
                journalList = it as ArrayList<PeriodicalInfo>
                videoAdapter.setNewInstance(journalList)
                videoAdapter.notifyDataSetChanged()
            }
        }

        viewModel.getAllPeriodicalFail.observe(viewLifecycleOwner) {
            toastLong("出了点错，请重新尝试")
        }

        viewModel.getBannerSuccess.observe(viewLifecycleOwner) {
            // A non-empty result shows the carousel and hides the fallback image;
            // updateBannerWithUrl may still switch back if no entry has an image.
            if (it.isNotEmpty()) {
                clBanner.visibility = View.VISIBLE
                ivBanner.visibility = View.GONE
                bannerList = it
                updateBannerWithUrl(bannerList!!)
            } else {
                clBanner.visibility = View.GONE
                ivBanner.visibility = View.VISIBLE
            }
        }

        viewModel.getBannerFail.observe(viewLifecycleOwner) {
            toastLong("出了点错，请重新尝试")
        }

        // The year result replaces yearList. The first year is shown and its issue numbers are
        // requested, and the list loads when they arrive.
        viewModel.getYearSuccess.observe(viewLifecycleOwner) {
            yearList.clear()
            yearList.addAll(it)
            if (yearList.size > 0) {
                year = yearList[0]
                tvYear.text = yearList[0]
                tvYear.setTextColor(resources.getColor(R.color.color_primary))
                if (yearList.size > 0) {
                    viewModel.getFileNo(year)
                }
            } else {
                // With no years, the list is loaded once. The placeholder texts become empty
                // filters, with the shown tab's type and the chosen category ids.
                val yearText = tvYear.text.toString()
                val noText = tvNo.text.toString()
                val year = if (yearText == "年份") {
                    ""
                } else {
                    yearText
                }
                val no = if (noText == "刊期" || noText == "暂无刊期") {
                    ""
                } else {
                    noText
                }
                viewModel.getAllPeriodical(
                    year,
                    no,
                    fileType,
                    parentId,
                    childId,
                    etSearch.text.toString(),
                    lookCategory,
                    pageNo,
                    pageSize
                )
            }
        }

        viewModel.getYearFail.observe(viewLifecycleOwner) {
            toastLong("出了点错，请重新尝试")
        }

        // A non-empty result selects the first issue number and reloads the list with it. For
        // example, a result whose first entry is "3" sets tvNo to "3", which is sent as the issue
        // filter.
        viewModel.getNoSuccess.observe(viewLifecycleOwner) {
            journalNoList.clear()
            journalNoList.addAll(it)
            if (journalNoList.size > 0) {
                journalNo = journalNoList[0]
                tvNo.text = journalNoList[0]
                tvNo.setTextColor(resources.getColor(R.color.color_primary))
                val yearText = tvYear.text.toString()
                val noText = tvNo.text.toString()
                val year = if (yearText == "年份") {
                    ""
                } else {
                    yearText
                }
                val no = if (noText == "刊期" || noText == "暂无刊期") {
                    ""
                } else {
                    noText
                }
                viewModel.getAllPeriodical(
                    year,
                    no,
                    fileType,
                    parentId,
                    childId,
                    etSearch.text.toString(),
                    lookCategory,
                    pageNo,
                    pageSize
                )
            } else {
                // With no issue numbers for the year, the label shows none and the list is emptied
                // without a new request, in the adapter that holds it.
                tvNo.text = "暂无刊期"
                tvNo.setTextColor(resources.getColor(R.color.text_primary))
                journalList.clear()
                // Only the adapter matching fileType is refreshed, and it must still hold
                // journalList for the clear to show.
                if (fileType == "pdf") bookAdapter.notifyDataSetChanged() else videoAdapter.notifyDataSetChanged()
            }
        }

        viewModel.getNoFail.observe(viewLifecycleOwner) {
            toastLong("出了点错，请重新尝试")
        }
    }


    /**
     * 初始化Banner
     */
    private fun initBanner() {
        // Each slide model is an image URL string from updateBannerWithUrl; it is parsed into a
        // Uri and loaded into the slide's Fresco view.
        mBanner.setAdapter(BGABanner.Adapter<View, Any?> { banner, itemView, model, position ->
            simpleDraweeView = itemView.findViewById(R.id.sdv_item_fresco_content)
            simpleDraweeView!!.setImageURI(Uri.parse(model.toString()))
            contentTv = itemView.findViewById(R.id.mTvContent)
        })
    }


    /**
     * 更新广告点
     */
    private fun updateBannerLocal() {
        val localImageSize = BGALocalImageSize(720, 1280, 320f, 640f)
        mBanner.setData(localImageSize, ImageView.ScaleType.FIT_XY, R.drawable.pic_journals_banner, R.drawable.pic_journals_banner, R.drawable.pic_journals_banner)
        mBanner.setDelegate(object : BGABanner.Delegate<View?, Any?> {
            override fun onBannerItemClick(banner: BGABanner?, itemView: View?, model: Any?, position: Int) {
                Toast.makeText(requireActivity(), "点击了第" + (position + 1) + "页", Toast.LENGTH_SHORT).show()
            }
        })
    }

    //更新广告点
    private fun updateBannerWithUrl(banners: List<PeriodicalInfo>) {
        // Only entries with a non-null, non-empty mainPushImg become slides; entries without one
        // are skipped.
        val newBannerList = arrayListOf<String>()
        banners.forEach { item ->
            item.mainPushImg?.let {
                if (it.isNotEmpty()) {
                    newBannerList.add(it)
                    imageTitleUrlList.add(item.fileName)
                }
            }

        }
        // If no entry had an image, the carousel is hidden and the fallback image is shown, even
        // though the result list was not empty.
        if (newBannerList.size > 0) {
            clBanner.visibility = View.VISIBLE
            ivBanner.visibility = View.GONE
            mBanner.setData(R.layout.item_fresco, newBannerList, null)
            mBanner.setDelegate(object : BGABanner.Delegate<View?, Any?> {
                override fun onBannerItemClick(
                    banner: BGABanner?,
                    itemView: View?,
                    model: Any?,
                    position: Int
                ) {
                    // The slides are only the entries with an image, so position indexes those.
                    val banners = banners.filter { !it.mainPushImg.isNullOrEmpty() }
                    // For example, with three entries where the second has no image, there are two
                    // slides, and tapping slide 1 opens the third entry.
                    val imageUrl = banners[position].mainPushImg!!
                    // The image name is the text after the last slash, so an image URL ending in
                    // "/covers/x.jpg" gives "x.jpg"; a URL with no slash gives the whole string,
                    // because lastIndexOf returns -1.
                    val index = imageUrl.lastIndexOf("/")
                    val name = imageUrl.substring(index + 1)
                    // The two branches differ only in collectType: "01" for "pdf" entries and "02"
                    // for any other file type.
                    if (banners[position].fileType == "pdf") {
                        requireActivity().startActivity<JournalWebViewActivity>(
                            "title" to banners[position].fileName,
                            "url" to banners[position].filePath,
                            "collectId" to banners[position].id,
                            "collectTitle" to banners[position].fileName,
                            "collectType" to "01",
                            "createUserId" to banners[position].createUserId,
                            "createUserName" to banners[position].createUserName,
                            "imageName" to name
                        )
                    } else {
                        requireActivity().startActivity<JournalWebViewActivity>(
                            "title" to banners[position].fileName,
                            "url" to banners[position].filePath,
                            "collectId" to banners[position].id,
                            "collectTitle" to banners[position].fileName,
                            "collectType" to "02",
                            "createUserId" to banners[position].createUserId,
                            "createUserName" to banners[position].createUserName,
                            "imageName" to name
                        )
                    }
                }
            })
        } else {
            clBanner.visibility = View.GONE
            ivBanner.visibility = View.VISIBLE
        }

    }

    /**
     * 收起键盘
     */
    fun hideSoftKeyboard(view: EditText) {
        // The keyboard is hidden through the window token of the given field. HIDE_NOT_ALWAYS
        // leaves a keyboard open if it was shown with SHOW_FORCED.
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

}
