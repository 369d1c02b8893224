package cn.com.dorlatec.chitec.journals

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cn.com.dorlatec.chitec.AppTest
import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.entity.PeriodicalInfo
import cn.com.dorlatec.chitec.ui.journals.JournalAllActivity
import cn.com.dorlatec.chitec.ui.journals.JournalFragment
import cn.com.dorlatec.chitec.ui.journals.JournalPDFActivity
import cn.com.dorlatec.chitec.ui.journals.JournalSearchListActivity
import cn.com.dorlatec.chitec.ui.journals.JournalWebViewActivity
import cn.com.dorlatec.jzmu.common.widget.TitleBar
import cn.bingoogolapple.bgabanner.BGABanner
import com.chad.library.adapter.base.BaseQuickAdapter
import com.github.barteksc.pdfviewer.PDFView
import com.google.android.material.tabs.TabLayout
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.concurrent.TimeUnit

/** Browse, search, read a journal PDF and watch a journal video, with their rules (a phone-sized screen lays out the list rows). */
@Config(qualifiers = "w360dp-h800dp")
class JournalTest : AppTest() {

    /** Logs [phone] in and opens the journal tab of the main screen. */
    private fun journalTab(phone: String): Pair<FragmentActivity, View> {
        val main = next(loginAs(phone)) as FragmentActivity
        main.findViewById<TabLayout>(R.id.mainTabs).getTabAt(1)!!.select()
        idle(); settle()
        return main to main.supportFragmentManager.findFragmentByTag("main_tab_1")!!.requireView()
    }

    private fun list(v: View): RecyclerView = v.findViewById(cn.com.dorlatec.base.R.id.recyclerView)
    private fun list(a: Activity) = list(a.window.decorView)
    private fun titles(v: View) = (list(v).adapter as BaseQuickAdapter<*, *>).data.map { (it as PeriodicalInfo).fileName }
    private fun titles(a: Activity) = titles(a.window.decorView)
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    private fun click(v: View, id: Int) { v.findViewById<View>(id).performClick(); idle(); settle() }

    /** Taps the row [row] of the category / year / issue dialog now shown. */
    private fun pick(row: String) {
        val rv = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rvTitle)
        var item: View? = null
        idleUntil("row $row") {
            item = (0 until rv.childCount).map { rv.getChildAt(it) }.find { (it as TextView).text == row }; item != null
        }
        item!!.performClick(); idle(); settle()
    }

    /** Taps the first row of a journal list. */
    private fun tapFirst(v: View) {
        idleUntil("row") { list(v).findViewHolderForAdapterPosition(0) != null }
        list(v).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
    }

    /** Scrolls to the end of the list, where load-more asks for the next page. */
    private fun scrollToEnd(a: Activity) { list(a).scrollToPosition(list(a).adapter!!.itemCount - 1); idle(); settle() }

    /** 25 pdf and 3 mp4 journals of 2019 in a category of their own, newest first: 分页样本 25 … 01, 分页视频 3 … 1. */
    private fun pagingJournals() {
        for (i in 1..28) server.addJournal("j1", mapOf("id" to "p$i", "fileYear" to "2019", "fileNo" to "第9期", "oneCategory" to "c9",
            "twoCategory" to "c91", "mainPushStatus" to "0", "mainPushImg" to "",
            "fileType" to if (i <= 25) "pdf" else "mp4", "publishDate" to (if (i <= 25) "2019-01-%02d" else "2018-12-%02d").format(i),
            "fileName" to if (i <= 25) "分页样本 %02d".format(i) else "分页视频 ${i - 25}"))
    }

    private fun tab(v: View, i: Int) { v.findViewById<TabLayout>(R.id.tabLayout).getTabAt(i)!!.select(); idle(); settle() }
    private fun tab(a: Activity, i: Int) = tab(a.window.decorView, i)
    private fun rightText(a: Activity): TextView = a.findViewById<TitleBar>(R.id.titleBar).rightTextView!!

    /** Categories preselected, dialogs and tabs change the list, "more" takes the chosen filters. */
    @Test
    fun browseJournals() {
        val (main, v) = journalTab("13900005001")
        assertEquals(listOf("期刊杂志", "中国卫生信息管理", "2024", "第1期"), listOf(R.id.tvClassify1, R.id.tvClassify2, R.id.tvYear, R.id.tvNo).map { text(v, it) })
        tab(v, 1)
        assertEquals(listOf("电子病历评级解读（视频）"), titles(v))
        click(v, R.id.rlClassify1); pick("行业报告")
        assertEquals("医院信息化", text(v, R.id.tvClassify2))
        assertEquals(listOf("智慧医院建设访谈（视频）"), titles(v))
        tab(v, 0)
        assertEquals(emptyList<String>(), titles(v))
        click(v, R.id.rlClassify2); pick("区域卫生信息化")
        assertEquals(listOf("区域卫生信息化白皮书 2024"), titles(v))
        click(v, R.id.rlYear); pick("2023")
        assertEquals("第1期", text(v, R.id.tvNo))
        assertEquals(emptyList<String>(), titles(v))
        click(v, R.id.rlClassify2); pick("医院信息化")
        assertEquals(listOf("医院信息化发展报告 2023"), titles(v))
        click(v, R.id.tvMore)
        val more = shadowOf(main).nextStartedActivity
        assertEquals(JournalAllActivity::class.java.name, more.component!!.className)
        assertEquals(listOf("2023", "第1期", "c2", "c21", "pdf", "01"),
            listOf("fileYear", "fileNo", "parentId", "childId", "fileType", "lookCategory").map { more.getStringExtra(it) })
    }

    /** Rule: the list follows the category and tab on screen, on entering the tab and after a year and an issue on 视频; a year without issues empties both. */
    @Test
    fun yearAndIssueKeepCategoryAndType() {
        val (main, v) = journalTab("13900005012")
        assertTrue(titles(v).isNotEmpty())
        assertEquals(setOf(listOf("pdf", "c1", "c11")), (list(v).adapter as BaseQuickAdapter<*, *>).data
            .map { (it as PeriodicalInfo).run { listOf(fileType, oneCategory, twoCategory) } }.toSet())
        tab(v, 1)
        click(v, R.id.rlYear); pick("2023")
        assertEquals(emptyList<String>(), titles(v))
        click(v, R.id.rlNo); pick("第6期")
        assertEquals(listOf("互联互通测评实践（视频）"), titles(v))
        (main.supportFragmentManager.findFragmentByTag("main_tab_1") as JournalFragment).viewModel.getNoSuccess.value = emptyList()
        idle()
        assertEquals("暂无刊期" to 0, text(v, R.id.tvNo) to list(v).childCount)
    }

    /** Rule: a tab left before its replies come cancels its requests without an error toast. */
    @Test
    fun leftTabRaisesNoError() {
        val main = next(loginAs("13900005013")) as FragmentActivity
        val tabs = main.findViewById<TabLayout>(R.id.mainTabs)
        tabs.getTabAt(1)!!.select(); idle()
        tabs.getTabAt(2)!!.select(); idle(); settle()
        assertNotEquals("未知错误", latestToast())
    }

    /** Rule: the placeholder texts "年份"/"刊期" shown before the years arrive mean "no filter". */
    @Test
    fun placeholderTextsMeanNoFilter() {
        val main = next(loginAs("13900005002")) as FragmentActivity
        val fragment = JournalFragment()
        main.supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, fragment).commitNow()
        val v = fragment.requireView()
        assertEquals("年份" to "刊期", text(v, R.id.tvYear) to text(v, R.id.tvNo))
        v.findViewById<View>(R.id.tvMore).performClick()
        val early = shadowOf(main).nextStartedActivity
        assertEquals(listOf("", ""), listOf(early.getStringExtra("fileYear"), early.getStringExtra("fileNo")))
        settle()
        click(v, R.id.tvMore)
        val later = shadowOf(main).nextStartedActivity
        assertEquals(listOf("2024", "第1期"), listOf(later.getStringExtra("fileYear"), later.getStringExtra("fileNo")))
    }

    /** Rule: a first-level category without children shows "暂无分类", empties the list, and its second dialog only toasts. */
    @Test
    fun categoryWithoutChildren() {
        val (_, v) = journalTab("13900005003")
        click(v, R.id.rlClassify1); pick("学术会议")
        assertEquals("暂无分类", text(v, R.id.tvClassify2))
        assertEquals(emptyList<String>(), titles(v))
        val dialog = ShadowDialog.getLatestDialog()
        click(v, R.id.rlClassify2)
        assertEquals("暂无此分类哦!", latestToast())
        assertTrue(dialog === ShadowDialog.getLatestDialog())
    }

    /** Rule: slides are the main-push journals with an image, and a tap opens that slide's journal. */
    @Test
    fun bannerTapOpensTheTappedJournal() {
        server.addJournal("j2", mapOf("id" to "nopic", "fileName" to "主推无图", "fileYear" to "2019", "mainPushStatus" to "1",
            "mainPushImg" to "", "publishDate" to "2024-12-31"))
        val (main, v) = journalTab("13900005004")
        val banner = v.findViewById<BGABanner>(R.id.mBanner)
        assertEquals(3, banner.childCount)
        banner.getChildAt(0).performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals("j7" to "区域卫生信息化白皮书 2024", opened.getStringExtra("collectId") to opened.getStringExtra("title"))
    }

    /** An empty keyword toasts; a search lists 20 a time with load-more; a new search starts from page 1. */
    @Test
    fun searchJournals() {
        pagingJournals()
        val (main, v) = journalTab("13900005005")
        click(v, R.id.btnSearch)
        assertEquals("请输入关键字！", latestToast())
        assertNull(shadowOf(main).nextStartedActivity)
        v.findViewById<TextView>(R.id.etSearch).text = "分页"
        click(v, R.id.btnSearch)
        val search = next(main)
        assertEquals(JournalSearchListActivity::class.java, search.javaClass)
        settle()
        assertEquals((25 downTo 6).map { "分页样本 %02d".format(it) }, titles(search))
        scrollToEnd(search)
        assertEquals((25 downTo 1).map { "分页样本 %02d".format(it) } + (3 downTo 1).map { "分页视频 $it" }, titles(search))
        search.findViewById<TextView>(R.id.etSearch).text = "白皮书"
        click(search.window.decorView, R.id.btnSearch)
        assertEquals(listOf("区域卫生信息化白皮书 2024"), titles(search))
    }

    /** Rule: JournalAllActivity asks page n+1 on load-more (rows 21–25 follow 1–20), and a tab switch starts from page 1. */
    @Test
    fun allJournalsPageAndTabSwitch() {
        pagingJournals()
        loginAs("13900005006")
        val all = launch(JournalAllActivity::class.java, Intent().putExtra("fileYear", "2019").putExtra("fileNo", "")
            .putExtra("lookCategory", "01").putExtra("parentId", "c9").putExtra("childId", "c91").putExtra("searchText", "")
            .putExtra("fileType", "pdf"))
        settle()
        assertEquals(20, titles(all).size)
        scrollToEnd(all)
        assertEquals((25 downTo 1).map { "分页样本 %02d".format(it) }, titles(all))
        scrollToEnd(all)
        assertEquals(25, titles(all).size)
        tab(all, 1)
        assertEquals((3 downTo 1).map { "分页视频 $it" }, titles(all))
    }

    /** A level "01" member opens a pdf row: downloaded into the cache, pages 0–1 shown, collected. */
    @Test
    fun readJournalPdfAndCollectIt() {
        val (main, v) = journalTab("13900005007")
        shadowOf(main.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tapFirst(v)
        val intent = shadowOf(main).peekNextStartedActivity()
        val pdf = next(main)
        val view = pdf.findViewById<PDFView>(R.id.pdfView)
        idleUntil("download") { view.loadedFile != null }
        assertEquals(File(File(pdf.cacheDir, "chitec"), intent.getStringExtra("journalId") + ".pdf"), view.loadedFile)
        assertEquals("%PDF", view.loadedFile!!.readBytes().copyOf(4).toString(Charsets.US_ASCII))
        assertEquals(listOf(0, 1), view.loadedPages!!.toList())
        settle()
        assertEquals("收藏", rightText(pdf).text)
        rightText(pdf).performClick(); idle(); settle()
        assertEquals("已收藏" to "收藏成功", rightText(pdf).text to latestToast())
        val again = launch(JournalPDFActivity::class.java, intent); settle()
        assertEquals("已收藏", rightText(again).text)
    }

    /** Rule: level "02" sees the whole file, any other level the re-login toast; a too small download fails and closes. */
    @Test
    fun pdfByMemberLevelAndTooSmallFile() {
        fun open(phone: String, level: String, id: String, url: String = server.apiBaseUrl + "files/journals/$id.pdf") = openPdf(phone, level, id, url).get()
        val full = open("13900005008", "02", "j4").findViewById<PDFView>(R.id.pdfView)
        idleUntil("download") { full.loadedFile != null }
        assertNull(full.loadedPages)
        assertEquals(0, full.loadedDefaultPage)
        val other = open("13900005009", "03", "j5").findViewById<PDFView>(R.id.pdfView)
        idleUntil("toast") { latestToast() == "出错了，请重新登录" }
        assertNull(other.loadedFile)
        val tiny = open("13900005010", "01", "v1", server.apiBaseUrl + "files/videos/v1.html")
        idleUntil("failure") { tiny.isFinishing }
        assertEquals("下载失败！", latestToast())
    }

    /** Logs [phone] in at [level] and opens the PDF screen on journal [id] read from [url]. */
    private fun openPdf(phone: String, level: String, id: String, url: String): ActivityController<JournalPDFActivity> {
        server.setMemberLevel(phone, level)
        loginAs(phone)
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return Robolectric.buildActivity(JournalPDFActivity::class.java, Intent().apply { mapOf("url" to url, "collectType" to "01", "createUserId" to "admin",
            "createUserName" to "编辑部").forEach { (k, v) -> putExtra(k, v) }; listOf("title", "collectId", "collectTitle", "journalId").forEach { putExtra(it, id) } }).setup()
    }

    /** Rule: a download that runs on while the screen is paused (home key) keeps its file and is shown on return. */
    @Test
    fun pausedDownloadKeepsItsFile() {
        val bytes = java.net.URL(server.apiBaseUrl + "files/journals/j4.pdf").readBytes()
        val slow = MockWebServer()
        slow.enqueue(MockResponse().setHeader("Content-Type", "application/pdf").setBody(Buffer().write(bytes))
            .throttleBody(bytes.size / 20L + 1, 50, TimeUnit.MILLISECONDS))
        slow.start()
        try {
            val screen = openPdf("13900005014", "02", "j4", slow.url("/j4.pdf").toString())
            val file = File(File(screen.get().cacheDir, "chitec"), "j4.pdf")
            idleUntil("download under way") { file.length() > 0 }
            screen.pause().stop()
            screen.restart().start().resume()
            val view = screen.get().findViewById<PDFView>(R.id.pdfView)
            idleUntil("download end") { view.loadedFile != null || screen.get().isFinishing }
            assertEquals(file, view.loadedFile)
        } finally {
            slow.shutdown()
        }
    }

    /** A video row opens its page in the web view, and it is collected. */
    @Test
    fun watchJournalVideoAndCollectIt() {
        val (main, v) = journalTab("13900005011")
        tab(v, 1)
        tapFirst(v)
        val intent = shadowOf(main).peekNextStartedActivity()
        val web = next(main)
        assertEquals(intent.getStringExtra("url"), shadowOf(web.findViewById<WebView>(R.id.web_show)).lastLoadedUrl)
        settle()
        assertEquals("收藏", rightText(web).text)
        rightText(web).performClick(); idle(); settle()
        assertEquals("已收藏" to "收藏成功", rightText(web).text to latestToast())
        assertEquals("已收藏", rightText(launch(JournalWebViewActivity::class.java, intent).also { settle() }).text)
    }
}
