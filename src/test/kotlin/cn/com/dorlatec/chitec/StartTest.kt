/*
 * Checks where the app goes after its splash screen, and that the main screen shows its tabs. Each
 * case sets the saved member in Local before launching, relying on the base class having cleared
 * it. It then advances the paused main looper past the splash delay and reads the next activity
 * started.
 */
package cn.com.dorlatec.chitec

import cn.com.dorlatec.chitec.cache.Local
import cn.com.dorlatec.chitec.ui.login.LoginActivity
import cn.com.dorlatec.chitec.ui.main.MainActivity
import cn.com.dorlatec.chitec.ui.splash.SplashActivity
import cn.com.dorlatec.chitec.util.DateUtil
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import java.time.Duration

/** App starts, SplashActivity waits 1.5 s, then picks login or main by the saved member. */
class StartTest : AppTest() {

    private fun screenAfterSplash(): Class<*> {
        val splash = launch(SplashActivity::class.java)
        // 1600 ms is just past the 1.5 s wait, so the delayed start of the next screen has already
        // run.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        return next(splash).javaClass
    }

    @Test
    fun noSavedMemberShowsLogin() {
        assertEquals(LoginActivity::class.java, screenAfterSplash())
    }

    @Test
    fun memberSavedTodayShowsMainWithItsTabs() {
        Local.memberId = "m1"
        // The login date is set to today alongside the member id, and with both saved the splash
        // opens main.
        Local.login_date = DateUtil.getDateToday(null)
        assertEquals(MainActivity::class.java, screenAfterSplash())
    }

    @Test
    fun mainHostsItsTabs() {
        Local.memberId = "m1"
        val main = launch(MainActivity::class.java)
        idle()
        // MainActivity is launched directly here, without the splash.
        assertEquals(5, main.findViewById<TabLayout>(R.id.mainTabs).tabCount)
    }
}
