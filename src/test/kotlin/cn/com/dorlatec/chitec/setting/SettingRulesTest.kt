/*
 * Checks DateUtil's day count and how SplashActivity uses it: a saved login date within 10 days
 * leads to MainActivity and an older one leads to LoginActivity. Also checks that Local keeps the
 * saved member fields until clearData resets them.
 */
package cn.com.dorlatec.chitec.setting

import android.os.Looper
import cn.com.dorlatec.chitec.AppTest
import cn.com.dorlatec.chitec.cache.Local
import cn.com.dorlatec.chitec.ui.login.LoginActivity
import cn.com.dorlatec.chitec.ui.main.MainActivity
import cn.com.dorlatec.chitec.ui.splash.SplashActivity
import cn.com.dorlatec.chitec.util.DateUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.time.LocalDate

/** Rules the settings jobs rest on: the 10-day login expiry (DateUtil) and the member saved in Local. */
class SettingRulesTest : AppTest() {

    /**
     * Gives the ISO date, yyyy-MM-dd, n days before today.
     */
    private fun daysAgo(n: Long) = LocalDate.now().minusDays(n).toString()

    @Test
    fun dayCountAndTenDayLoginExpiry() {
        // Today counts as 0 days, and a date 11 days ago counts as 11.
        assertEquals(0, DateUtil.fromToday(DateUtil.getDateToday(null)))
        assertEquals(11, DateUtil.fromToday(daysAgo(11)))
        // A saved member id and login date are set before launch; the main looper is then advanced
        // 1600 ms so the splash's delay runs out, and the screen it starts is returned.
        fun screenAfterSplash(loginDate: String): Class<*> {
            Local.memberId = "m1"
            Local.login_date = loginDate
            val splash = launch(SplashActivity::class.java)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
            return next(splash).javaClass
        }
        // 10 days ago still reaches MainActivity and 11 days ago reaches LoginActivity, so a login
        // stays valid for up to 10 whole days.
        assertEquals(MainActivity::class.java, screenAfterSplash(daysAgo(10)))
        assertEquals(LoginActivity::class.java, screenAfterSplash(daysAgo(11)))
    }

    @Test
    fun localKeepsSavedMemberUntilClearData() {
        Local.memberId = "m8"
        Local.phone = "13900008099"
        Local.name = "李"
        Local.hasPassword = "1"
        Local.login = true
        Local.login_date = "2024-01-02"
        assertEquals(listOf("m8", "13900008099", "李", "1", "2024-01-02"),
            listOf(Local.memberId, Local.phone, Local.name, Local.hasPassword, Local.login_date))
        assertEquals(true, Local.login)
        Local.clearData()
        // clearData empties each string field and sets login back to false.
        assertEquals(listOf("", "", "", "", ""), listOf(Local.memberId, Local.phone, Local.name, Local.hasPassword, Local.login_date))
        assertEquals(false, Local.login)
    }
}
