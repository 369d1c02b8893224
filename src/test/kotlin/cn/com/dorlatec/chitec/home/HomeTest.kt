/*
 * Runs the home tab against the stub server's news data and follows taps into the news page. Each
 * case saves member m1, launches MainActivity, and waits with idleUntil for asynchronous replies
 * before reading views. Navigation is checked through the intent a tap starts and its title and
 * url extras. Where needed, that screen is also launched. One case makes the server refuse the
 * news method and expects the server's message as a toast. Another recreates the home fragment's
 * view and checks that rows are not duplicated.
 */
package cn.com.dorlatec.chitec.home

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.bgabanner.BGABanner
import cn.com.dorlatec.base.R as BaseR
import cn.com.dorlatec.chitec.AppTest
import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.cache.Local
import cn.com.dorlatec.chitec.ui.home.HomeFragment
import cn.com.dorlatec.chitec.ui.home.MoreNewsActivity
import cn.com.dorlatec.chitec.ui.home.NewsWebViewActivity
import cn.com.dorlatec.chitec.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The home tab's news and banner, "more" and the news page they open; a refused request's toast. */
class HomeTest : AppTest() {

    private fun main(): MainActivity {
        // Set before launch, so MainActivity starts with a saved member.
        Local.memberId = "m1"
        return launch(MainActivity::class.java)
    }

    private fun RecyclerView.rowCount(n: Int): RecyclerView {
        // The wait covers a bound view holder at position 1 as well as the count, so rows exist on
        // screen before tapRow looks them up.
        idleUntil("$n rows") { adapter?.itemCount == n && findViewHolderForAdapterPosition(1) != null }
        return this
    }

    private fun RecyclerView.tapRow(position: Int) {
        findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.clItem).performClick()
    }

    /**
     * Robolectric removes the intent it returns, so each call yields the next activity started.
     */
    private fun Activity.started(): Intent = shadowOf(this).nextStartedActivity

    private fun Intent.opensNews(title: String, url: String) {
        assertEquals(NewsWebViewActivity::class.java.name, component!!.className)
        assertEquals(title, getStringExtra("title"))
        assertEquals(url, getStringExtra("url"))
    }

    @Test
    fun homeListsNewsAndShowsTheBannerWhoseTapOpensItsItem() {
        val main = main()
        val list = main.findViewById<RecyclerView>(R.id.recyclerView).rowCount(5)
        idleUntil("banner") { main.findViewById<View>(R.id.clBanner).isVisible }
        // While the banner box shows, the fallback image stays hidden.
        assertFalse(main.findViewById<View>(R.id.ivBanner).isVisible)

        val banner = main.findViewById<BGABanner>(R.id.mBanner)
        assertEquals(2, banner.childCount)
        banner.getChildAt(1).performClick()
        main.started().opensNews("《中国卫生信息管理》2024年征稿", "http://www.conference.example/news/b2.html")

        list.tapRow(0)
        main.started().opensNews("2024中国卫生信息技术交流大会开幕", "http://news.example/news/n1.html")

        // No banner items: the plain image instead.
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        // Setting the view model's banner result directly drives the no-banner branch without
        // changing the server.
        home.viewModel.getBannerSuccess.value = emptyList()
        idle()
        assertTrue(main.findViewById<View>(R.id.ivBanner).isVisible)
        assertFalse(main.findViewById<View>(R.id.clBanner).isVisible)
    }

    @Test
    fun moreListsTheNewsAndARowOpensItsPage() {
        val main = main()
        main.findViewById<View>(R.id.tv_more).performClick()
        val more = next(main)
        assertTrue(more is MoreNewsActivity)
        val list = more.findViewById<RecyclerView>(BaseR.id.recyclerView).rowCount(5)
        list.tapRow(1)
        val page = next(more)
        page.intent.opensNews("国家卫生健康委发布医院信息化建设新标准", "http://news.example/news/n2.html")
        val web = page.findViewById<android.webkit.WebView>(R.id.web_show)
        assertEquals("http://news.example/news/n2.html", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun aRefusedNewsRequestShowsTheServersMessage() {
        val news = "rest.NewsInfoRest.queryNewsInfo"
        // The stub refuses this method with the given message. Passing null in finally restores
        // it, so the refusal does not reach later cases sharing the single server.
        server.outOfService(news, "新闻服务暂不可用")
        try {
            main()
            idleUntil("toast") { latestToast() == "新闻服务暂不可用" }
        } finally {
            server.outOfService(news, null)
        }
    }

    /** Its view made again (detach, attach), the home page lists each news item once. */
    @Test
    fun recreatedHomeViewListsNewsOnce() {
        val main = main()
        main.findViewById<RecyclerView>(R.id.recyclerView).rowCount(5)
        // settle waits until the first load's calls are done, so a late reply cannot be counted
        // after the reattach.
        settle()
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        // Detaching and then attaching destroys and rebuilds the fragment's view while keeping the
        // fragment and its view model. commitNow runs each step at once.
        main.supportFragmentManager.beginTransaction().detach(home).commitNow()
        main.supportFragmentManager.beginTransaction().attach(home).commitNow()
        settle()
        // Still five rows means the rebuilt view did not add a second copy of the news.
        assertEquals(5, main.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }
}
