/*
 * Robolectric tests that drive LoginActivity and the screens it starts against the stub server.
 * They cover SMS and password login, a password reset, and a token refresh. The type helper sets a
 * field's text directly. The click helper taps a view and idles. getCode notes the last SMS code
 * the server holds for a phone, taps "get code", and waits until that value changes, so it always
 * returns a freshly sent code rather than an older one. loginAndWait taps login, waits for the
 * login screen to finish, and returns the screen that was started next.
 */
package cn.com.dorlatec.chitec.login

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import cn.com.dorlatec.chitec.AppTest
import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.cache.Local
import cn.com.dorlatec.chitec.ui.login.ForgetPasswordSendSMSActivity
import cn.com.dorlatec.chitec.ui.login.LoginActivity
import cn.com.dorlatec.chitec.ui.login.SetNewPasswordActivity
import cn.com.dorlatec.chitec.ui.main.MainActivity
import cn.com.dorlatec.jzmu.common.widget.TitleBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Login by SMS code or password, the password reset and the token refresh, through LoginActivity and the screens it starts. */
class LoginTest : AppTest() {

    private fun Activity.type(id: Int, text: String) { findViewById<TextView>(id).text = text }
    private fun Activity.click(id: Int) { findViewById<View>(id).performClick(); idle() }

    /** Taps "get code" and waits for the stub server's SMS gateway to send a new code. */
    private fun Activity.getCode(phone: String): String {
        // The value is null when no code has been sent to this phone yet. Any new code then counts
        // as a change.
        val before = server.lastSmsCode(phone)
        click(R.id.btnGetVerifyCode)
        idleUntil("SMS code") { server.lastSmsCode(phone) != before }
        return server.lastSmsCode(phone)!!
    }

    private fun Activity.loginAndWait(): Activity {
        click(R.id.btnLogin)
        idleUntil("login") { isFinishing }
        return next(this)
    }

    private fun passwordMode(login: Activity) {
        login.findViewById<TitleBar>(R.id.titleBar).rightTextView!!.performClick()
        idle()
    }

    @Test
    fun logInBySmsCode() {
        val phone = "13900003001"
        val login = launch(LoginActivity::class.java)
        // Each missing input is rejected with its own toast, in a fixed order: phone, then code,
        // then the agreement box.
        login.click(R.id.btnLogin)
        assertEquals("请输入手机号", latestToast())
        login.type(R.id.etPhone, phone)
        val code = login.getCode(phone)
        // While the countdown runs, the button's text ends in "s后重新获取" and the button stays
        // disabled.
        idleUntil("countdown") { login.findViewById<TextView>(R.id.btnGetVerifyCode).text.endsWith("s后重新获取") }
        assertFalse(login.findViewById<View>(R.id.btnGetVerifyCode).isEnabled)
        login.click(R.id.btnLogin)
        assertEquals("请输入验证码", latestToast())
        login.type(R.id.etVerifyCode, code)
        login.click(R.id.btnLogin)
        assertEquals("请阅读并同意用户服务协议和隐私政策", latestToast())
        login.findViewById<CheckBox>(R.id.cbAgreement).isChecked = true
        assertEquals(MainActivity::class.java, login.loginAndWait().javaClass)
        val member = server.memberInfo(phone)!!
        assertEquals(member["memberId"], Local.memberId)
        assertEquals(phone, Local.phone)
        // A member who logs in by SMS code is stored at level "01".
        assertEquals("01", Local.memLvl)
        assertEquals(member["lastLoginDate"], Local.login_date_time)
    }

    @Test
    fun logInByPassword() {
        val login = launch(LoginActivity::class.java)
        // In password mode the code button is hidden, and etVerifyCode takes the password.
        passwordMode(login)
        assertEquals("密码登录", login.findViewById<TextView>(R.id.tv_welcome).text.toString())
        assertEquals(View.GONE, login.findViewById<View>(R.id.btnGetVerifyCode).visibility)
        login.type(R.id.etPhone, "13800000000")
        login.click(R.id.btnLogin)
        assertEquals("请输入密码", latestToast())
        login.type(R.id.etVerifyCode, "abc123")
        login.findViewById<CheckBox>(R.id.cbAgreement).isChecked = true
        assertEquals(MainActivity::class.java, login.loginAndWait().javaClass)
        assertEquals(server.memberInfo("13800000000")!!["memberId"], Local.memberId)
        // A password login also stores the password and sets hasPassword to "1".
        assertEquals("1", Local.hasPassword)
        assertEquals("abc123", Local.password)
    }

    @Test
    fun resetForgottenPasswordThenLogInWithIt() {
        val phone = "13900003002"
        loginAs(phone)
        // loginAs creates the member on the server. Clearing the local data afterwards leaves the
        // device logged out.
        Local.clearData()
        val login = launch(LoginActivity::class.java)
        passwordMode(login)
        login.click(R.id.tvForgetPassword)
        val forget = next(login)
        assertEquals(ForgetPasswordSendSMSActivity::class.java, forget.javaClass)
        forget.type(R.id.etPhone, phone)
        forget.type(R.id.etVerifyCode, forget.getCode(phone))
        forget.click(R.id.btnNext)
        assertTrue(forget.isFinishing)
        val setNew = next(forget)
        assertEquals(SetNewPasswordActivity::class.java, setNew.javaClass)
        setNew.type(R.id.etPassword, "new456")
        setNew.type(R.id.etPasswordConfirm, "new456")
        setNew.click(R.id.btnConfirm)
        idleUntil("reset") { setNew.isFinishing }
        // After the reset, the server's member record shows mPassword as "1", the same value that
        // Local.hasPassword holds after a password login.
        assertEquals("1", server.memberInfo(phone)!!["mPassword"])
        // The original login screen is still open and still in password mode, so the new password
        // is typed there.
        login.type(R.id.etPhone, phone)
        login.type(R.id.etVerifyCode, "new456")
        login.findViewById<CheckBox>(R.id.cbAgreement).isChecked = true
        assertEquals(MainActivity::class.java, login.loginAndWait().javaClass)
        assertEquals(server.memberInfo(phone)!!["memberId"], Local.memberId)
    }

    @Test
    fun expiredTokenIsRefreshedAndTheCallRepeated() {
        val phone = "13900003003"
        loginAs(phone)
        val oldToken = Local.token
        // The server now rejects the stored token. getCode returns only once a code has been sent,
        // so the code request must have been repeated after the token was refreshed.
        server.expireTokens()
        val login = launch(LoginActivity::class.java)
        login.type(R.id.etPhone, phone)
        login.getCode(phone)
        assertNotEquals(oldToken, Local.token)
        // The refreshed token must differ from the old one and start with "Bearer+".
        assertTrue(Local.token.startsWith("Bearer+"))
    }
}
