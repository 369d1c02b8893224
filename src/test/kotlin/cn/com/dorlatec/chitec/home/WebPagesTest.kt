/*
 * Robolectric tests for the app's web-page screens: the news and journal-video pages, the privacy
 * page opened from login, and the conference tab of the main screen. Robolectric's WebView does
 * not load anything, so the loaded helper does two things: it checks the address the screen asked
 * for, and it pushes that address into the shadow history, where canGoBack, goBack and url can see
 * it. backWalksHistory builds one scenario from these steps for each screen. Each load must be
 * followed by loaded before Back is pressed. Otherwise the history stays empty and the first Back
 * closes the screen.
 */
package cn.com.dorlatec.chitec.home

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import cn.com.dorlatec.chitec.AppTest
import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.cache.Local
import cn.com.dorlatec.chitec.ui.home.NewsWebViewActivity
import cn.com.dorlatec.chitec.ui.journals.JournalWebViewActivity
import cn.com.dorlatec.chitec.ui.login.LoginActivity
import cn.com.dorlatec.chitec.ui.login.SimpleWebViewActivity
import cn.com.dorlatec.chitec.ui.main.MainActivity
import cn.com.dorlatec.jzmu.common.widget.TitleBar
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The app's web pages load their address, and Back walks the page history first. */
class WebPagesTest : AppTest() {

    /** The Back key, pressed and released, as the system delivers it. */
    private fun Activity.back() {
        // Both events are needed. Activity tracks the Back key on ACTION_DOWN and runs its Back
        // handling only on the matching ACTION_UP, so a lone UP event would be ignored.
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        idle()
    }

    /**
     * findViewsWithText gathers every title-bar view whose text contains title, ignoring case. So
     * the assertion passes on a partial match as well as an exact one.
     */
    private fun Activity.shows(title: String) = assertTrue(ArrayList<View>().also {
        findViewById<TitleBar>(R.id.titleBar).findViewsWithText(it, title, View.FIND_VIEWS_WITH_TEXT)
    }.isNotEmpty())

    /** The page the app asked for, as the engine loads it into the history (Robolectric's WebView only records the call). */
    private fun WebView.loaded(url: String) {
        // lastLoadedUrl holds only the most recent loadUrl argument, so this checks the last
        // request only.
        assertEquals(url, shadowOf(this).lastLoadedUrl)
        // Without this entry the history stays empty, and canGoBack, goBack and url would never
        // reflect the page.
        shadowOf(this).pushEntryToHistory(url)
    }

    /** [page] shows [url]; a link tapped in it opens [link]; Back returns to [url], and Back again closes the screen. */
    private fun backWalksHistory(page: Activity, web: WebView, url: String, link: String, tap: () -> Unit) {
        web.loaded(url)
        // Only one entry is recorded so far, so the screen must start with nothing to go back to.
        assertFalse(web.canGoBack())
        tap()
        web.loaded(link)
        page.back()
        // The url being back at the first page shows that Back went through goBack instead of
        // finishing the screen.
        assertEquals(url, web.url)
        assertFalse(page.isFinishing)
        // The history is now at its first entry, so this Back has nowhere to go and must finish
        // the screen.
        page.back()
        assertTrue(page.isFinishing)
    }

    @Test
    fun newsAndJournalPagesGoBackInThePageBeforeClosing() {
        val newsUrl = server.webBaseUrl + "news/n1.html"
        val news = launch(NewsWebViewActivity::class.java, Intent().putExtra("title", "新闻").putExtra("url", newsUrl))
        news.shows("新闻")
        val newsWeb = news.findViewById<WebView>(R.id.web_show)
        val link = server.webBaseUrl + "news/n2.html"
        // This calls the client's shouldOverrideUrlLoading the way the engine does when a link is
        // followed. The check in loaded(link) then passes only if the screen's client calls
        // loadUrl with that link.
        backWalksHistory(news, newsWeb, newsUrl, link) { shadowOf(newsWeb).webViewClient.shouldOverrideUrlLoading(newsWeb, link) }

        val videoUrl = server.apiBaseUrl + "files/videos/v1.html"
        val journal = launch(JournalWebViewActivity::class.java, Intent().putExtra("title", "视频").putExtra("url", videoUrl)
            .putExtra("collectId", "v1").putExtra("collectTitle", "视频").putExtra("collectType", "02")
            .putExtra("createUserId", "admin").putExtra("createUserName", "编辑部"))
        // The test waits until the title bar shows "收藏", which means the collect-state reply has
        // arrived, before it walks the history.
        idleUntil("collect state") { journal.findViewById<TitleBar>(R.id.titleBar).rightText == "收藏" }
        val journalWeb = journal.findViewById<WebView>(R.id.web_show)
        val other = server.apiBaseUrl + "files/videos/v2.html"
        backWalksHistory(journal, journalWeb, videoUrl, other) { shadowOf(journalWeb).webViewClient.shouldOverrideUrlLoading(journalWeb, other) }
    }

    @Test
    fun privacyLinkOnLoginOpensThePageWithItsTitle() {
        val login = launch(LoginActivity::class.java)
        login.findViewById<View>(R.id.tvPrivacy).performClick()
        val page = next(login)
        assertTrue(page is SimpleWebViewActivity)
        page.shows("【隐私政策】")
        // The WebView is read as the first child of webContainer, so the screen adds it at run
        // time rather than through an id.
        val web = page.findViewById<ViewGroup>(R.id.webContainer).getChildAt(0) as WebView
        assertEquals(server.apiBaseUrl + "interaction/interactionCtrl.htm?BLHMI=privacypolicy", shadowOf(web).lastLoadedUrl)
        page.back()
        assertTrue(page.isFinishing)
    }

    @Test
    fun conferenceTabGoesBackInThePageAndClosesTheAppWhenThereIsNone() {
        // A member id is stored before launch, so MainActivity starts as if a user were logged in.
        Local.memberId = "m1"
        val main = launch(MainActivity::class.java)
        main.findViewById<TabLayout>(R.id.mainTabs).getTabAt(3)!!.select()
        idle()
        val web = main.findViewById<ViewGroup>(R.id.webViewContainer).getChildAt(0) as WebView
        val home = "http://www.conference.example/2022dh/code/code.shtml"
        val agenda = "http://www.conference.example/2022dh/code/agenda.shtml"
        // The stand-in's client leaves links to the WebView itself, which loads them.
        backWalksHistory(main, web, home, agenda) { web.loadUrl(agenda) }

        // On another tab the conference page is gone, and Back no longer walks its history.
        val again = launch(MainActivity::class.java)
        val tabs = again.findViewById<TabLayout>(R.id.mainTabs)
        tabs.getTabAt(3)!!.select()
        idle()
        val page = again.findViewById<ViewGroup>(R.id.webViewContainer).getChildAt(0) as WebView
        page.loaded(home)
        page.loadUrl(agenda)
        page.loaded(agenda)
        tabs.getTabAt(0)!!.select()
        // The test leaves the conference tab (index 3) with two pages in its history.
        idle()
        again.back()
        // The screen finishes anyway, so Back on tab 0 no longer goes through the conference
        // page's history.
        assertTrue(again.isFinishing)
    }
}
