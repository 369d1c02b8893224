package cn.com.dorlatec.chitec

import android.os.Looper
import cn.com.dorlatec.chitec.cache.Local
import cn.com.dorlatec.chitec.ui.login.LoginActivity
import cn.com.dorlatec.chitec.ui.main.MainActivity
import cn.com.dorlatec.chitec.ui.splash.SplashActivity
import cn.com.dorlatec.chitec.util.DateUtil
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Job 1: App starts, SplashActivity waits 1.5 s, then picks login or main by the saved member. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    /** Local is an object: its store outlives one test in Robolectric's shared class loader. */
    @Before
    fun forgetMember() = Local.clearData()

    private fun screenAfterSplash(): String? {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        return shadowOf(splash).nextStartedActivity?.component?.className
    }

    @Test
    fun noSavedMemberShowsLogin() {
        assertEquals(LoginActivity::class.java.name, screenAfterSplash())
    }

    @Test
    fun memberSavedTodayShowsMainWithItsTabs() {
        Local.memberId = "m1"
        Local.login_date = DateUtil.getDateToday(null)
        assertEquals(MainActivity::class.java.name, screenAfterSplash())

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(5, main.findViewById<TabLayout>(R.id.mainTabs).tabCount)
    }
}
