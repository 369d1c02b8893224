package cn.com.dorlatec.chitec

import android.app.Activity
import android.os.Looper
import cn.com.dorlatec.chitec.ui.splash.SplashActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The run command (README): the stub server, then App and SplashActivity under Robolectric, printing
 * each screen reached. It logs in with the SMS code that the stub server prints as its SMS gateway.
 * Not a test: surefire runs it only when asked for by name (-Dtest=RunApp).
 */
class RunApp : AppTest() {

    private fun show(screen: Activity) = println("[screen] ${screen.javaClass.simpleName}")

    @Test
    fun run() {
        println("[run] stub server at ${server.webBaseUrl}")
        val splash = launch(SplashActivity::class.java)
        show(splash)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        val login = next(splash)
        show(login)
        val phone = System.getProperty("run.phone", "13800000000")
        val main = next(loginAs(phone))
        show(main)
        val tabs = main.findViewById<TabLayout>(R.id.mainTabs)
        for (i in 0 until tabs.tabCount) {
            tabs.getTabAt(i)!!.select()
            idle()
            println("[screen] ${main.javaClass.simpleName} tab ${tabs.getTabAt(i)!!.text}")
        }
    }
}
