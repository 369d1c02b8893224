package cn.com.dorlatec.chitec

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.com.dorlatec.chitec.cache.Local
import cn.com.dorlatec.chitec.network.apiService
import cn.com.dorlatec.stubserver.StubServer
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** One stub server for the test JVM; Constants reads its address (the "chitec.server" setting) once. */
object Server {
    val stub: StubServer by lazy {
        StubServer(0).start().also { System.setProperty("chitec.server", it.webBaseUrl) }
    }
}

/** Base of the tests that run the app: the stub server is up and no member is saved. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    protected val server get() = Server.stub

    @Before
    fun startServerAndForgetMember() {
        Server.stub
        Local.clearData()
    }

    /** Paused looper: run main-thread work and let OkHttp's threads deliver, until [done] or a timeout. */
    protected fun idleUntil(what: String = "condition", timeoutMs: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Waits until no API call is running or queued and every reply has been handed on. */
    protected fun settle() {
        val handler = java.lang.reflect.Proxy.getInvocationHandler(apiService)
        val field = handler.javaClass.declaredFields.first { it.type == retrofit2.Retrofit::class.java }.apply { isAccessible = true }
        val calls = ((field.get(handler) as retrofit2.Retrofit).callFactory() as okhttp3.OkHttpClient).dispatcher
        var quiet = 0
        idleUntil("replies") { quiet = if (calls.runningCallsCount() + calls.queuedCallsCount() == 0) quiet + 1 else 0; quiet > 2 }
    }

    /** The latest toast's text; utilcode's ToastUtils shows its text in a custom view. */
    protected fun latestToast(): String? {
        ShadowToast.getTextOfLatestToast()?.let { return it.toString() }
        fun find(v: View?): TextView? = when (v) {
            is TextView -> v
            is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        @Suppress("DEPRECATION")
        return find(ShadowToast.getLatestToast()?.view)?.text?.toString()
    }

    protected fun <A : Activity> launch(type: Class<A>, intent: Intent? = null): A =
        (if (intent == null) Robolectric.buildActivity(type) else Robolectric.buildActivity(type, intent)).setup().get()

    /** Starts the screen [from] asked for, as the system would. */
    protected fun next(from: Activity): Activity {
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("no screen started from ${from.javaClass.simpleName}")
        @Suppress("UNCHECKED_CAST")
        return launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    /** Saves a member as a login would, through the stub server's SMS code login. */
    protected fun loginAs(phone: String): Activity {
        val login = launch(cn.com.dorlatec.chitec.ui.login.LoginActivity::class.java)
        login.findViewById<TextView>(R.id.etPhone).text = phone
        val before = server.lastSmsCode(phone)
        login.findViewById<View>(R.id.btnGetVerifyCode).performClick()
        idleUntil("SMS code") { server.lastSmsCode(phone) != before }
        login.findViewById<TextView>(R.id.etVerifyCode).text = server.lastSmsCode(phone)
        login.findViewById<android.widget.CheckBox>(R.id.cbAgreement).isChecked = true
        login.findViewById<View>(R.id.btnLogin).performClick()
        idleUntil("login") { Local.memberId != "" && login.isFinishing }
        return login
    }
}
