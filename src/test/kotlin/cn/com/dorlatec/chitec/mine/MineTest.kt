/*
 * Robolectric tests that log in, open the mine tab of MainActivity and drive the collection,
 * message, suggestion and order screens against the stub server. Each screen is reached by calling
 * main first, which selects tab 4, and then open, which clicks one of that tab's rows and returns
 * the next started activity. The test then reads the list through items, which returns the
 * BaseQuickAdapter's data, or through row, which returns a laid-out row view. myCollection first
 * collects journals by launching the viewer screens directly, so that the collection list has
 * content when it opens.
 */
package cn.com.dorlatec.chitec.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.com.dorlatec.chitec.AppTest
import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.entity.AllMessage
import cn.com.dorlatec.chitec.entity.CollectionInfo
import cn.com.dorlatec.chitec.entity.SuggestionFeedback
import cn.com.dorlatec.chitec.entity.SuggestionInteractOtherItem
import cn.com.dorlatec.chitec.entity.SuggestionInteractUsItem
import cn.com.dorlatec.chitec.ui.journals.JournalPDFActivity
import cn.com.dorlatec.chitec.ui.journals.JournalWebViewActivity
import cn.com.dorlatec.chitec.ui.mine.advise.SuggestionInteractActivity
import cn.com.dorlatec.jzmu.common.widget.TitleBar
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The screens behind the mine tab of MainActivity. */
class MineTest : AppTest() {

    /**
     * Rows such as R.id.tvCollection are looked up on this activity afterward, so the mine tab
     * (index 4) is selected and the looper idled before the activity is returned.
     */
    private fun main(phone: String): Activity = next(loginAs(phone)).also {
        it.findViewById<TabLayout>(R.id.mainTabs).getTabAt(4)!!.select()
        idle()
    }

    /**
     * The row id is clicked on the main activity, and the activity it starts is returned.
     */
    private fun open(main: Activity, row: Int): Activity {
        main.findViewById<View>(row).performClick()
        return next(main)
    }

    /**
     * The list id comes from the base module's R, which the shared list screens use; ordersListed
     * looks up the app's own R.id.recyclerView instead.
     */
    private fun rv(a: Activity) = a.findViewById<RecyclerView>(cn.com.dorlatec.base.R.id.recyclerView)

    /**
     * The caller's T is not checked at the cast, so a wrong T only fails with a ClassCastException
     * when an element is read.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> items(a: Activity) = (rv(a).adapter as BaseQuickAdapter<T, *>).data

    /** The laid-out row at [i] of the screen's list. */
    private fun row(a: Activity, i: Int): View {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // list is scrolled to it and the main looper run for 50 ms first; scrolling to the last
        // row also lets the list ask for its next page.
        rv(a).scrollToPosition(i)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        return rv(a).findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun bar(a: Activity) = a.findViewById<TitleBar>(R.id.titleBar)
    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    /** Opens a journal as JournalAllActivity does (pdf tab → JournalPDFActivity, video tab → web view) and taps 收藏. */
    private fun collect(id: String, pdf: Boolean) {
        // The storage permissions are granted on the shadow application before the viewer starts,
        // so any check for them in the viewer finds them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // A pdf goes to JournalPDFActivity with collectType "01" and a files/journals URL; a video
        // goes to the web view with "02" and a files/videos URL.
        val type = if (pdf) JournalPDFActivity::class.java else JournalWebViewActivity::class.java
        // The id is used as the title, the collect id, the collect title and the journal id, so
        // later checks can find the item by that one string, e.g. "j1".
        val intent = Intent(RuntimeEnvironment.getApplication(), type).putExtra("title", id).putExtra("collectId", id)
            .putExtra("url", server.apiBaseUrl + if (pdf) "files/journals/$id.pdf" else "files/videos/$id.html")
            .putExtra("collectTitle", id).putExtra("collectType", if (pdf) "01" else "02").putExtra("createUserId", "admin")
            .putExtra("createUserName", "编辑部").putExtra("imageName", "$id.png").putExtra("journalId", id)
        val screen = launch(type, intent)
        settle()
        // The title bar's right text starts as the uncollected label and is waited on until it
        // changes, which happens only after the collect call has been answered.
        assertEquals("收藏", bar(screen).rightText)
        bar(screen).rightTextView!!.performClick()
        idleUntil("collected") { bar(screen).rightText == "已收藏" }
    }

    /**
     * videos is a named parameter because pdfs is the vararg.
     */
    private fun myCollection(phone: String, vararg pdfs: String, videos: List<String> = emptyList()): Activity {
        val main = main(phone)
        pdfs.forEach { collect(it, true) }
        videos.forEach { collect(it, false) }
        // Only the first (pdf) tab is waited on, so the wait is for pdfs.size items; for example,
        // "j1" with videos ["v1"] waits for 1 item, and v1 appears only on tab 1.
        return open(main, R.id.tvCollection).also { a -> idleUntil("collections") { items<CollectionInfo>(a).size == pdfs.size } }
    }

    @Test
    fun myCollectionTabsEditDeleteAndOpen() {
        val a = myCollection("13900007001", "j1", videos = listOf("v1"))
        assertEquals("j1", items<CollectionInfo>(a)[0].collectTitle)
        // a tap outside edit mode opens a pdf in the PDF viewer
        row(a, 0).findViewById<View>(R.id.item).performClick()
        // peekNextStartedActivity leaves the intent queued; nextStartedActivity then takes it off,
        // so the later video check sees its own start and not this one.
        idleUntil("pdf opened") { shadowOf(a).peekNextStartedActivity() != null }
        val pdf = shadowOf(a).nextStartedActivity
        assertEquals(JournalPDFActivity::class.java.name, pdf.component!!.className)
        assertEquals("j1", pdf.getStringExtra("journalId"))

        // Selecting tab 1 replaces the list with the video collections.
        a.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        idle()
        assertEquals(listOf("v1"), items<CollectionInfo>(a).map { it.collectTitle })
        row(a, 0).findViewById<View>(R.id.item).performClick()
        idleUntil("video opened") { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals(JournalWebViewActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)

        // The right text enters edit mode, which shows the cancel label and the bottom bar.
        bar(a).rightTextView!!.performClick()
        assertEquals("取消", bar(a).rightText)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ll_bottom).visibility)
        // tvCancel with nothing checked only shows a toast; after select-all, the same button
        // removes every checked item.
        click(a, R.id.tvCancel)
        assertEquals("暂无收藏信息", latestToast())
        click(a, R.id.tvIsAllCheck)
        click(a, R.id.tvCancel)
        idleUntil("deleted") { latestToast() == "取消收藏成功" && items<CollectionInfo>(a).isEmpty() }
        // Once the list is empty, edit mode ends and the bar shows the edit label again, and
        // tapping it then only shows a toast and leaves it as it was.
        assertEquals("编辑", bar(a).rightText)
        bar(a).rightTextView!!.performClick()
        assertEquals("暂无收藏，无法编辑", latestToast())
        assertEquals("编辑", bar(a).rightText)
    }

    /** Rule: a collected item whose record has no image path opens all the same (a year and category of its own keep it off the journal lists). */
    @Test
    fun collectedItemWithoutImageOpens() {
        // The record is added without its imgPath field, so the collection row has no image to
        // pass on.
        server.addJournal("v1", mapOf("id" to "vn", "fileName" to "无封面视频", "fileYear" to "2000", "oneCategory" to "cn", "twoCategory" to "cn1"),
            without = listOf("imgPath"))
        val a = myCollection("13900007008", videos = listOf("vn"))
        // The list is allowed to settle before the tab switch, and the wait that follows counts
        // the video tab's single item.
        settle()
        a.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        idleUntil("video tab") { items<CollectionInfo>(a).size == 1 }
        row(a, 0).findViewById<View>(R.id.item).performClick()
        idleUntil("video opened") { shadowOf(a).peekNextStartedActivity() != null }
        // A missing image path gives an empty imageName extra, and the open still goes ahead with
        // collect id vn.
        assertEquals("" to "vn", shadowOf(a).nextStartedActivity.run { getStringExtra("imageName") to getStringExtra("collectId") })
    }

    /** Rule: select-all's state follows single checks, and a fresh edit mode's first select-all checks all. */
    @Test
    fun selectAllFollowsSingleChecks() {
        // Both pdfs are collected, so the list holds two rows to check one at a time.
        val a = myCollection("13900007002", "j1", "j2")
        bar(a).rightTextView!!.performClick()
        row(a, 0).findViewById<View>(R.id.iv_is_check).performClick()
        row(a, 1).findViewById<View>(R.id.iv_is_check).performClick()
        // both checked one by one: select-all now counts as on, so its tap clears them
        click(a, R.id.tvIsAllCheck)
        // isCheck is "0" when unchecked and "1" when checked, as this assertion and the one at 144
        // show.
        assertEquals(listOf("0", "0"), items<CollectionInfo>(a).map { it.isCheck })

        // The message screen uses the snake-case ids tv_is_all_check and iv_is_check, while the
        // collection screen uses tvIsAllCheck.
        val m = messages("13900007003")
        bar(m).rightTextView!!.performClick()
        click(m, R.id.tv_is_all_check)
        assertTrue(items<AllMessage>(m).all { it.isCheck == "1" })
        // Unchecking one row leaves the list not fully checked, so the next select-all checks all
        // rows again instead of clearing them.
        row(m, 0).findViewById<View>(R.id.iv_is_check).performClick()
        click(m, R.id.tv_is_all_check)
        assertTrue(items<AllMessage>(m).all { it.isCheck == "1" })
    }

    /**
     * The tvMessage row opens a list of message categories; tapping its first row opens the
     * messages, which are waited on until four rows are listed, the rows 0 to 3 that the tests
     * index.
     */
    private fun messages(phone: String): Activity {
        val two = open(main(phone), R.id.tvMessage)
        idle()
        row(two, 0).findViewById<View>(R.id.item).performClick()
        return next(two).also { m -> idleUntil("messages") { items<AllMessage>(m).size == 4 } }
    }

    @Test
    fun messagesTitlesReadAndDelete() {
        val m = messages("13900007004")
        // The titles are read from laid-out rows, so each row is scrolled into place first.
        val titles = (0..3).map { row(m, it).findViewById<TextView>(R.id.tv_title).text.toString() }
        assertEquals(listOf("系统消息", "信息通知", "优惠消息", "信息通知"), titles)
        assertEquals(View.VISIBLE, row(m, 0).findViewById<View>(R.id.iv_red_point).visibility)

        // the detail dialog's OK marks an unread message read
        row(m, 0).findViewById<View>(R.id.item).performClick()
        // The tap shows a detail dialog, and ShadowDialog returns the most recent one.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.tvOk).performClick()
        // readStatus "01" means read and "00" means unread; the dialog must close and row 0 flip
        // to "01".
        idleUntil("read by dialog") { !dialog.isShowing && items<AllMessage>(m)[0].readStatus == "01" }
        assertTrue(row(m, 0).findViewById<View>(R.id.iv_red_point).visibility != View.VISIBLE)

        bar(m).rightTextView!!.performClick()
        row(m, 1).findViewById<View>(R.id.iv_is_check).performClick()
        click(m, R.id.tv_read)
        // Row 0 is already read from the dialog, and row 1 is read by the bulk action, so rows 2
        // and 3 stay "00".
        idleUntil("marked read") { items<AllMessage>(m).map { it.readStatus } == listOf("01", "01", "00", "00") }

        bar(m).rightTextView!!.performClick()
        click(m, R.id.tv_is_all_check)
        click(m, R.id.tv_delete)
        idleUntil("deleted") { items<AllMessage>(m).isEmpty() }
        // With no messages left, edit mode cannot be entered and only a toast is shown.
        bar(m).rightTextView!!.performClick()
        assertEquals("暂无消息，无法编辑", latestToast())
    }

    @Test
    fun suggestionSubmitPageAndDelete() {
        val main = main("13900007005")
        var a = open(main, R.id.tvAdvise)
        // The checks run title first and then content, so each empty field gives its own toast in
        // that order.
        click(a, R.id.btnChange)
        assertEquals("请输入建议标题", latestToast())
        a.findViewById<EditText>(R.id.etTitle).setText("建议0")
        click(a, R.id.btnChange)
        assertEquals("请输入内容", latestToast())
        a.findViewById<EditText>(R.id.etContent).setText("内容")
        // 21 submissions are one more than the 20-row page, so the history later needs a second
        // page.
        for (i in 1..21) {
            // The toast count is taken before each click, so the wait needs a new success toast
            // and is not met by the previous one.
            val shown = ShadowToast.shownToastCount()
            a.findViewById<EditText>(R.id.etTitle).setText("建议$i")
            click(a, R.id.btnChange)
            idleUntil("submitted $i") { ShadowToast.shownToastCount() > shown && latestToast() == "提交成功！" }
        }
        // All 21 clicks go to the same activity object, which is finishing by the end.
        assertTrue(a.isFinishing)

        a = open(main, R.id.tvAdvise)
        a.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        // The first page holds 20 rows; scrolling to row 19 loads the second page, which adds the
        // 21st row.
        idleUntil("page 1") { items<SuggestionFeedback>(a).size == 20 }
        row(a, 19)
        idleUntil("page 2") { items<SuggestionFeedback>(a).size == 21 }

        // A long press opens a delete confirmation, and its tv_ok deletes the suggestion.
        row(a, 0).findViewById<View>(R.id.item).performLongClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ok).performClick()
        idleUntil("deleted") { latestToast() == "删除成功！" }
        // reloaded from page 1: the page replaces the list (21 − 1 on the server, 20 a page)
        idleUntil("reloaded") { items<SuggestionFeedback>(a).size == 20 }
    }

    @Test
    fun suggestionThreadShowsItFirstThenAnswers() {
        // The history of this account holds the suggestion s1 with its answers.
        val a = open(main("13800000000"), R.id.tvAdvise)
        a.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        idleUntil("history") { items<SuggestionFeedback>(a).any { it.id == "s1" } }
        row(a, items<SuggestionFeedback>(a).indexOfFirst { it.id == "s1" }).findViewById<View>(R.id.item).performClick()
        // The cast reaches the activity's adapter, whose data mixes both item types.
        val thread = next(a) as SuggestionInteractActivity
        // The thread lists three entries: the user's suggestion first, as a
        // SuggestionInteractUsItem, then two answers, each a SuggestionInteractOtherItem.
        idleUntil("answers") { thread.adapter.data.size == 3 }
        assertEquals("晚上阅读期刊时屏幕太亮，希望增加夜间模式。", (thread.adapter.data[0] as SuggestionInteractUsItem).suggestionContent)
        assertEquals(listOf("感谢您的建议，我们已记录并安排评估。", "夜间模式计划在下个版本上线。"),
            thread.adapter.data.drop(1).map { (it as SuggestionInteractOtherItem).answerContent })
    }

    /** Rule: the history row's status label for each status code (the server sends 01–03). */
    @Test
    fun suggestionStatusLabels() {
        val a = open(main("13900007006"), R.id.tvAdvise)
        a.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        // The screen's own history load is let finish before setList, so its reply does not land
        // on top of the rows set here.
        idle(); settle()
        // s builds a feedback row whose status is the last argument, and a null status becomes "".
        fun s(status: String?) = SuggestionFeedback("", "", "", "x$status", "", "", "", "t", status ?: "")
        // Codes 04 and 05 have labels of their own, and 09, which has no label, shows empty text.
        val labels = listOf("01" to "未作答", "02" to "首次作答", "03" to "多次作答", "04" to "删除", "05" to "用户删除", "09" to "")
        (rv(a).adapter as BaseQuickAdapter<SuggestionFeedback, *>).setList(labels.map { s(it.first) })
        labels.forEachIndexed { i, (_, label) ->
            assertEquals(label, row(a, i).findViewById<TextView>(R.id.tv_reply).text.toString())
        }
    }

    @Test
    fun ordersListed() {
        val a = open(main("13900007007"), R.id.tvOrder)
        val list = a.findViewById<RecyclerView>(R.id.recyclerView)
        // The adapter already holds the three orders when open returns; idle only lays out the
        // rows, so the first row can be read.
        assertEquals(3, list.adapter!!.itemCount)
        idle()
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("中国卫生信息管理杂志 2021年04期", first.findViewById<TextView>(R.id.tv_title).text.toString())
        // The price is shown with a currency sign, a space and two decimals, as in "¥ 28.00".
        assertEquals("¥ 28.00", first.findViewById<TextView>(R.id.tv_price).text.toString())
    }
}
