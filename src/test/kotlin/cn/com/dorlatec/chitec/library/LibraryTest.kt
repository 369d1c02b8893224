/*
 * Robolectric tests that walk the health-information library against the stub server from AppTest.
 * The walk starts at a folder list, moves through deeper folder lists, and ends at the
 * table-of-contents or file viewer that a member's level selects. The names helper waits until a
 * list's adapter holds rows and then reads each row's label. The tap helper finds a row's position
 * through names, waits for that row to be bound, and clicks its itemView, the same view a finger
 * would hit. openFromTab chains login, tab 2 and a folder tap, and returns the next screen that
 * was started.
 */
package cn.com.dorlatec.chitec.library

import android.Manifest
import android.app.Activity
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cn.com.dorlatec.chitec.AppTest
import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.cache.Local
import cn.com.dorlatec.chitec.entity.Category
import cn.com.dorlatec.chitec.entity.Menu
import cn.com.dorlatec.chitec.ui.info.HealthInfoActivity
import cn.com.dorlatec.chitec.ui.pdf.PDFContentActivity
import cn.com.dorlatec.chitec.ui.pdf.PDFFileDisplayActivity
import cn.com.dorlatec.chitec.ui.pdf.PDFListActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.github.barteksc.pdfviewer.PDFView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The health-information library (HealthInfoFragment / HealthInfoActivity → PDFListActivity → viewers). */
class LibraryTest : AppTest() {

    private fun list(screen: Activity): RecyclerView = screen.findViewById(cn.com.dorlatec.base.R.id.recyclerView)

    /** The names in a list once its request has answered. */
    private fun names(rv: RecyclerView): List<String> {
        idleUntil("list") { rv.adapter!!.itemCount > 0 }
        // Rows are either Menu items (funcName) or Category items (title). A row of any other type
        // fails the test with a ClassCastException.
        return (rv.adapter as BaseQuickAdapter<*, *>).data.map { (it as? Menu)?.funcName ?: (it as Category).title }
    }

    /** Taps the row named [name] as a user would. */
    private fun tap(rv: RecyclerView, name: String) {
        // If the name is absent, indexOf returns -1. No view holder exists at -1, so the wait
        // below does not succeed.
        val position = names(rv).indexOf(name)
        // A row is clickable only once the RecyclerView has laid it out and bound it, so the test
        // waits for its holder before clicking.
        idleUntil("row $name") { rv.findViewHolderForAdapterPosition(position) != null }
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /** Logs [phone] in, opens the library tab and taps the folder [folder] of "统计资料". */
    private fun openFromTab(phone: String, folder: String): Activity {
        val main = next(loginAs(phone)) as FragmentActivity
        main.findViewById<TabLayout>(R.id.mainTabs).getTabAt(2)!!.select()
        idle()
        val tab = main.supportFragmentManager.findFragmentByTag("main_tab_2")!!
        tap(tab.requireView().findViewById(cn.com.dorlatec.base.R.id.recyclerView), folder)
        return next(main)
    }

    @Test
    fun libraryTabListsStatisticsFolderAndOpensOne() {
        val screen = openFromTab("13900006001", "卫生健康统计年鉴")
        assertEquals(PDFListActivity::class.java, screen.javaClass)
        // A folder screen's title is the path of folder names joined with "/".
        assertEquals("统计资料/卫生健康统计年鉴", screen.intent.getStringExtra("title"))
        assertEquals(listOf("2023年卫生健康统计年鉴.pdf", "2022年卫生健康统计年鉴.pdf"), names(list(screen)))
    }

    @Test
    fun folderOpensDeeperListAndFileShowsItsTableOfContents() {
        val bulletins = openFromTab("13900006002", "统计公报")
        // Files and subfolders share one list. A subfolder opens another list screen, and a file
        // opens a viewer.
        assertEquals(listOf("2023年卫生健康事业发展统计公报.pdf", "历年公报"), names(list(bulletins)))
        tap(list(bulletins), "历年公报")
        val older = next(bulletins)
        assertEquals("统计资料/统计公报/历年公报", older.intent.getStringExtra("title"))
        tap(list(older), "2021年卫生健康事业发展统计公报.pdf")
        val toc = next(older)
        // A plain login leaves the member at level "01", so a file opens its table of contents
        // rather than the file itself.
        assertEquals(PDFContentActivity::class.java, toc.javaClass)
        assertEquals(listOf("卫生资源", "医疗服务", "疾病控制"), names(list(toc)))
    }

    @Test
    fun paidMemberDownloadsFileOnceThenShowsItFromCache() {
        // The level must be set before login, so that the login reply carries "02".
        server.setMemberLevel("13900006003", "02")
        val folder = openFromTab("13900006003", "卫生健康统计年鉴")
        // Storage permission is granted so that the download can write its file.
        shadowOf(folder.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tap(list(folder), "2022年卫生健康统计年鉴.pdf")
        // peekNextStartedActivity leaves the intent queued, so next(folder) still starts it. The
        // same intent is reused below to open the file again.
        val opened = shadowOf(folder).peekNextStartedActivity()
        val display = next(folder)
        assertEquals(PDFFileDisplayActivity::class.java, display.javaClass)
        val view = display.findViewById<PDFView>(R.id.pdfView)
        idleUntil("download") { view.loadedFile != null }
        val file = view.loadedFile!!
        assertEquals("%PDF", file.readBytes().copyOf(4).toString(Charsets.US_ASCII))
        // No page subset is set, so a level "02" member sees the whole file.
        assertNull(view.loadedPages)
        // Opened again: shown at once from the cached copy; no second download (and its progress dialog) starts.
        val downloadDialog = ShadowDialog.getLatestDialog()
        val again = launch(PDFFileDisplayActivity::class.java, opened).findViewById<PDFView>(R.id.pdfView)
        assertEquals(file, again.loadedFile)
        // Because the latest dialog is still the same object, no new progress dialog was shown,
        // and therefore no second download started.
        assertSame(downloadDialog, ShadowDialog.getLatestDialog())
    }

    @Test
    fun healthInfoActivityListsLibraryRoot() {
        loginAs("13900006004")
        val root = launch(HealthInfoActivity::class.java)
        assertEquals(listOf("统计资料", "政策法规", "健康科普"), names(list(root)))
        tap(list(root), "政策法规")
        val laws = next(root)
        assertEquals(listOf("医院信息化建设标准与规范.pdf", "电子病历应用水平分级评价标准.pdf"), names(list(laws)))
    }

    /** PDFListActivity's member-level branches: "01" table of contents, "02" the file, any other level a toast. */
    @Test
    fun fileOpensByMemberLevel() {
        // A null viewer marks the level ("03") for which no screen may open.
        for ((phone, level, viewer) in listOf(Triple("13900006005", "01", PDFContentActivity::class.java),
                Triple("13900006006", "02", PDFFileDisplayActivity::class.java), Triple("13900006007", "03", null))) {
            server.setMemberLevel(phone, level)
            val folder = openFromTab(phone, "卫生健康统计年鉴")
            tap(list(folder), "2023年卫生健康统计年鉴.pdf")
            idle()
            // nextStartedActivity returns null when nothing was started, which the level "03" case
            // relies on.
            val intent = shadowOf(folder).nextStartedActivity
            if (viewer == null) {
                assertNull(intent)
                assertEquals("出错了，请重新登录", latestToast())
            } else {
                assertEquals(viewer.name, intent.component!!.className)
                val path = intent.getStringExtra("path")!!
                // The path is passed as the assertion's message, so a failure prints it. The query
                // must carry the phone and the stored last-login date.
                assertTrue(path, path.endsWith(".pdf?member.mTelephone=$phone&member.lastLoginDate=${Local.login_date_time}"))
            }
        }
    }
}
