/*
 * Robolectric tests of the settings screen and the screens it opens. Each test logs in with its
 * own phone number through openSetting, changes something through the screens, and then checks
 * both Local and the stub server's member record. Avatar tests go through pickAvatar, which
 * handles the permission request, and then through uploadedAvatar, which fetches the uploaded
 * picture from the server.
 */
package cn.com.dorlatec.chitec.setting

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import cn.com.dorlatec.chitec.AppTest
import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.cache.Local
import cn.com.dorlatec.chitec.ui.login.LoginActivity
import cn.com.dorlatec.chitec.ui.main.MainActivity
import cn.com.dorlatec.chitec.ui.mine.setting.SettingActivity
import cn.com.dorlatec.chitec.widget.SettingItemView
import com.google.android.material.tabs.TabLayout
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The settings screens, reached from the mine tab of MainActivity, against the stub server. */
class SettingTest : AppTest() {

    /** Logs in, opens the mine tab (index 4) and its settings row. */
    private fun openSetting(phone: String): SettingActivity {
        // As in the mine tests, tab 4 is selected and idled before the tvSetting row is clicked.
        val main = next(loginAs(phone))
        main.findViewById<TabLayout>(R.id.mainTabs).getTabAt(4)!!.select()
        idle()
        main.findViewById<View>(R.id.tvSetting).performClick()
        return next(main) as SettingActivity
    }

    /**
     * Reads the value text shown on a SettingItemView row.
     */
    private fun Activity.value(id: Int) = findViewById<SettingItemView>(id).getValueText()
    private fun Activity.text(id: Int) = findViewById<TextView>(id)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /** Picks a choice of the avatar dialog, answers its permission request as the user would and returns the started intent. */
    private fun pickAvatar(setting: SettingActivity, choice: Int): Intent {
        setting.click(R.id.sivAvatar)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(choice).performClick()
        // Picking a choice closes the dialog before the permission request is made.
        assertFalse(dialog.isShowing)
        val asked = shadowOf(setting).lastRequestedPermission!!
        assertTrue(asked.requestedPermissions.toList().containsAll(listOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)))
        // This takes the permission screen's intent off the queue, so the call at 442 returns the
        // camera or gallery intent.
        shadowOf(setting).nextStartedActivityForResult // the system's permission screen
        shadowOf(RuntimeEnvironment.getApplication() as Application).grantPermissions(*asked.requestedPermissions)
        // IntArray fills with 0, which is PackageManager.PERMISSION_GRANTED, so every requested
        // permission is reported as granted.
        setting.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        return shadowOf(setting).nextStartedActivityForResult.intent
    }

    /** Waits for the reload after the upload and returns the picture the server now serves for the member. */
    private fun uploadedAvatar(phone: String): ByteArray {
        // The reload after the upload writes Local.photoUrl, so the wait ends when it is
        // non-empty; it must then equal the server's mProfile.
        idleUntil("avatar reload") { Local.photoUrl.isNotEmpty() }
        assertEquals(server.memberInfo(phone)!!["mProfile"], Local.photoUrl)
        // The picture is fetched over HTTP, so the bytes compared are the ones the server stored.
        return OkHttpClient().newCall(Request.Builder().url(Local.photoUrl).build()).execute().use { it.body!!.bytes() }
    }

    @Test
    fun settingShowsMemberAndClearsCache() {
        val setting = openSetting("13900008001")
        // The expected name is a fixed prefix plus the phone's last four digits, as 8001 here and
        // 8004 in nameIsChanged show.
        assertEquals("用户8001", setting.value(R.id.sivName))
        assertEquals("13900008001", setting.value(R.id.sivPhone))
        // Clearing the cache resets the row's value to "0M".
        setting.click(R.id.sivClearCache)
        assertEquals("0M", setting.value(R.id.sivClearCache))
    }

    @Test
    fun avatarByCameraIsUploadedAndReloaded() {
        val phone = "13900008002"
        openSetting(phone)
        // Local.name is blanked after login, and a fresh SettingActivity then shows the anonymous
        // label in the name row.
        Local.name = ""
        val setting = launch(SettingActivity::class.java)
        assertEquals("匿名", setting.value(R.id.sivName))
        val capture = pickAvatar(setting, R.id.tv_take_photo)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        val photo = "camera picture".toByteArray()
        val output = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The picture is written to the EXTRA_OUTPUT URI, and the result is sent with null data,
        // so the upload has to read it from that URI.
        setting.contentResolver.openOutputStream(output)!!.use { it.write(photo) }
        shadowOf(setting).receiveResult(capture, Activity.RESULT_OK, null)
        assertArrayEquals(photo, uploadedAvatar(phone))
    }

    @Test
    fun avatarFromGalleryIsUploadedAndCancelCloses() {
        val phone = "13900008003"
        val setting = openSetting(phone)
        setting.click(R.id.sivAvatar)
        // Cancel closes the dialog without starting any activity.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_cancel).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertNull(shadowOf(setting).nextStartedActivity)

        val pick = pickAvatar(setting, R.id.tv_select_picture)
        assertEquals(Intent.ACTION_PICK, pick.action)
        val picture = File(setting.cacheDir, "gallery.jpg").apply { writeBytes("gallery picture".toByteArray()) }
        // The gallery result carries a file URI to a picture in the cache directory.
        shadowOf(setting).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        assertArrayEquals(picture.readBytes(), uploadedAvatar(phone))
    }

    @Test
    fun nameIsChanged() {
        val phone = "13900008004"
        val setting = openSetting(phone)
        setting.click(R.id.sivName)
        val update = next(setting)
        // The name field is filled in with the current name when it opens.
        assertEquals("用户8004", update.text(R.id.etName).text.toString())
        update.text(R.id.etName).text = ""
        update.click(R.id.btnChange)
        assertEquals("请输入名字", latestToast())
        update.text(R.id.etName).text = "张医生"
        update.click(R.id.btnChange)
        // Finishing marks the end of the change; after that, Local and the server's mName must
        // both hold the new name.
        idleUntil("name change") { update.isFinishing }
        assertEquals("张医生", Local.name)
        assertEquals("张医生", server.memberInfo(phone)!!["mName"])
    }

    @Test
    fun passwordIsChangedWithItsChecks() {
        val phone = "13900008005"
        val setting = openSetting(phone)
        setting.click(R.id.sivChangePwd)
        val modify = next(setting)
        // A member logged in by SMS code has no password yet: no old-password row.
        assertEquals(View.GONE, modify.findViewById<View>(R.id.llOldPassword).visibility)
        fun change(password: String, confirm: String) {
            modify.text(R.id.etPassword).text = password
            modify.text(R.id.etPasswordConfirm).text = confirm
            modify.click(R.id.btnChange)
        }
        // The checks run in order: an empty new password first, then an empty confirmation, then a
        // mismatch.
        change("", "x")
        assertEquals("请输入新密码", latestToast())
        change("abc123", "")
        assertEquals("请确认新密码", latestToast())
        change("abc123", "abc124")
        assertEquals("您两次输入的密码不一致，请确认。", latestToast())
        change("abc123", "abc123")
        idleUntil("password change") { modify.isFinishing }
        // The server's mPassword becomes "1" once a password is set.
        assertEquals("1", server.memberInfo(phone)!!["mPassword"])
        // A new login hears mPassword "1" from the server: now the old-password row shows.
        Local.clearData()
        val again = openSetting(phone)
        again.click(R.id.sivChangePwd)
        assertEquals(View.VISIBLE, next(again).findViewById<View>(R.id.llOldPassword).visibility)
    }

    @Test
    fun newPhoneIsBoundAndSuccessReturnsToMain() {
        val setting = openSetting("13900008006")
        setting.click(R.id.sivPhone)
        val register = next(setting)
        assertEquals("13900008006", register.text(R.id.tvPhoneNum).text.toString())
        register.click(R.id.btnChange)
        val fill = next(register)
        fill.click(R.id.btnGetVerifyCode)
        // Asking for a code before a phone number is entered gives one toast, and pressing next
        // with no phone or no code gives the two toasts after it.
        assertEquals("请输入新手机号。", latestToast())
        fill.click(R.id.btnNext)
        assertEquals("请输入手机号", latestToast())
        val newPhone = "13900008016"
        fill.text(R.id.etPhone).text = newPhone
        fill.click(R.id.btnNext)
        assertEquals("请输入验证码", latestToast())
        fill.click(R.id.btnGetVerifyCode)
        // The code the app asked for is read from the server and typed in.
        idleUntil("SMS code") { server.lastSmsCode(newPhone) != null }
        fill.text(R.id.etVerifyCode).text = server.lastSmsCode(newPhone)
        fill.click(R.id.btnNext)
        idleUntil("phone change") { fill.isFinishing }
        // After the change, Local and the server both use the new phone number.
        assertEquals(newPhone, Local.phone)
        assertNotNull(server.memberInfo(newPhone))
        val success = next(fill)
        // The success screen's tvHome leads back to MainActivity.
        success.click(R.id.tvHome)
        assertEquals(MainActivity::class.java, next(success).javaClass)
    }

    @Test
    fun unbindSendsCodeToBoundPhone() {
        val phone = "13900008007"
        val setting = openSetting(phone)
        setting.click(R.id.sivPhone)
        val register = next(setting)
        register.click(R.id.tvClearTelephone)
        val unbind = next(register)
        assertEquals(phone, unbind.text(R.id.tvPhoneNum).text.toString())
        // The last code is taken before the tap, and it may be null, so the check that follows
        // needs a new one.
        val before = server.lastSmsCode(phone)
        unbind.click(R.id.btnGetVerifyCode)
        // The button counts down once the app hears that the code was sent.
        idleUntil("count-down") { !unbind.findViewById<View>(R.id.btnGetVerifyCode).isEnabled }
        assertNotEquals(before, server.lastSmsCode(phone))
    }

    @Test
    fun logoutClearsMemberAndShowsLogin() {
        val setting = openSetting("13900008008")
        setting.click(R.id.btnLogout)
        // The member id is empty as soon as the click returns, with no wait.
        assertEquals("", Local.memberId)
        assertEquals(LoginActivity::class.java, next(setting).javaClass)
    }

    @Test
    fun logOffCancelsAccountAndShowsLogin() {
        val phone = "13900008009"
        val setting = openSetting(phone)
        setting.click(R.id.sivLogOff)
        val logOff = next(setting)
        logOff.click(R.id.btnOk)
        idleUntil("account cancelled") { logOff.isFinishing }
        // Cancelling the account removes the member from the server and from Local.
        assertNull(server.memberInfo(phone))
        assertEquals("", Local.memberId)
        assertEquals(LoginActivity::class.java, next(logOff).javaClass)
    }
}
