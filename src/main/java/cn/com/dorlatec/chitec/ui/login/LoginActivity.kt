/*
 * Runs one login screen in two modes, SMS code or password, which share the etVerifyCode field.
 * The title bar's right text is the only mode flag, and it names the mode to switch to: while it
 * reads "密码登录" the screen is in code mode. Clicks validate the input and call the view model.
 * Results return through LiveData observers set in setObserver, where a non-empty success is
 * written into Local before MainActivity opens.
 */
package cn.com.dorlatec.chitec.ui.login

import cn.com.dorlatec.chitec.Constants
import android.os.Bundle
import android.text.InputType
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.base.BaseActivity
import cn.com.dorlatec.chitec.cache.Local
import cn.com.dorlatec.chitec.ext.toastLong
import cn.com.dorlatec.chitec.ext.toastShort
import cn.com.dorlatec.chitec.ui.main.MainActivity
import cn.com.dorlatec.chitec.util.DateUtil
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.activity_login.*
import org.jetbrains.anko.startActivity

class LoginActivity : BaseActivity<LoginViewModel>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        //沉浸式状态栏
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .init()
        ImmersionBar.setTitleBar(this, titleBar)
        //设置用户服务协议和隐私政策的下划线
        tvAgreement.paint.isUnderlineText = true
        tvPrivacy.paint.isUnderlineText = true

        // Each tap flips every mode-dependent view together; clearing the field keeps a code typed
        // in one mode from being submitted as a password in the other.
        titleBar.onRightTextClick {
            if (titleBar.rightText == "密码登录") {
                titleBar.rightText = "验证码登录"
                tv_welcome.text = "密码登录"
                btnGetVerifyCode.visibility = View.GONE
                etVerifyCode.setText("")
                etVerifyCode.hint = "请输入密码"
                // Text input allows letters in passwords; the other branch restores
                // TYPE_CLASS_NUMBER for codes.
                etVerifyCode.inputType = InputType.TYPE_CLASS_TEXT
                btnLogin.text = "登录"
                tvForgetPassword.visibility = View.VISIBLE
                //更改EditText为密文方式
                etVerifyCode.transformationMethod = PasswordTransformationMethod.getInstance()
            } else {
                titleBar.rightText = "密码登录"
                tv_welcome.text = "你好，欢迎登录注册"
                btnGetVerifyCode.visibility = View.VISIBLE
                etVerifyCode.setText("")
                etVerifyCode.hint = "请输入验证码"
                etVerifyCode.inputType = InputType.TYPE_CLASS_NUMBER
                btnLogin.text = "登录注册"
                tvForgetPassword.visibility = View.GONE
                //更改EditText为显示方式
                etVerifyCode.transformationMethod =
                    HideReturnsTransformationMethod.getInstance();

            }
        }
        //忘记密码
        tvForgetPassword.setOnClickListener { startActivity<ForgetPasswordSendSMSActivity>() }
        tvAgreement.setOnClickListener {
            // The page address is Constants.BASE_URL plus a fixed path and query, so it follows
            // whichever server that constant names.
            startActivity<SimpleWebViewActivity>(
                "title" to "【用户服务协议】",
                "url" to Constants.BASE_URL + "interaction/interactionCtrl.htm?BLHMI=useragreement"
            )
        }
        tvPrivacy.setOnClickListener {
            startActivity<SimpleWebViewActivity>(
                "title" to "【隐私政策】",
                "url" to Constants.BASE_URL + "interaction/interactionCtrl.htm?BLHMI=privacypolicy"
            )
        }
        // 发送验证码
        btnGetVerifyCode.setOnClickListener {
            if (etPhone.text.toString().isEmpty()) {
                toastShort("请输入手机号")
                return@setOnClickListener
            }
            viewModel.sendSMS(etPhone.text.toString().trim())
        }
        //登录按钮
        btnLogin.setOnClickListener {
            // Checks run in order (phone, field, agreement box); the first failure shows a toast
            // and ends the click, so no request is sent.
            if (etPhone.text.toString().isEmpty()) {
                toastShort("请输入手机号")
                return@setOnClickListener
            }
            if (etVerifyCode.text.toString().isEmpty()) {
                // The same field holds a code or a password, so the message is picked by mode;
                // "密码登录" here means code mode.
                if (titleBar.rightText == "密码登录") {
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show()
                }
                return@setOnClickListener
            }
            if (!cbAgreement.isChecked) {
                toastShort("请阅读并同意用户服务协议和隐私政策")
                return@setOnClickListener
            }
            //当前处于验证码登录
            if (titleBar.rightText == "密码登录") {
                // Unlike sendSMS above, the phone is passed here without trimming.
                viewModel.loginByVerCode(etPhone.text.toString(), etVerifyCode.text.toString())
            } else {
                viewModel.loginByPassword(etPhone.text.toString(), etVerifyCode.text.toString())
            }
        }

        // Registering the button lets it receive this activity's lifecycle events; the call only
        // compiles because the button type is a LifecycleObserver.
        lifecycle.addObserver(btnGetVerifyCode)
        this.setObserver()
    }

    private fun setObserver() {
        viewModel.verifyCodeSuccess.observe(this, Observer {
            toastLong("验证码发送成功")
            btnGetVerifyCode.onSendSmsSuccess()
        })
        //登录
        viewModel.loginSuccess.observe(this, Observer { loginResults ->
            when {
                // An empty list counts as failure and shows "出错了"; when several results arrive,
                // only element 0 is read.
                loginResults.isNotEmpty() -> {
                    Local.login = true
                    Local.memberId = loginResults[0].memberId
                    Local.photoUrl = loginResults[0].mProfile
                    Local.hasPassword = loginResults[0].mPassword
                    //未返回手机号时使用输入的手机号
                    Local.phone =
                        if (loginResults[0].mTelephone == null) etPhone.text.toString() else loginResults[0].mTelephone
                    // A null name is stored as "匿名".
                    Local.name =
                        if (loginResults[0].mName == null) "匿名" else loginResults[0].mName
                    // "验证码登录" as right text means password mode, so only a password login saves
                    // the typed value; a code login leaves Local.password as it was.
                    if (titleBar.rightText == "验证码登录") {
                        Local.password = etVerifyCode.text.toString()
                    }
                    Local.memLvl = loginResults[0].memLvl
                    // The login date is the device's current day from DateUtil, while
                    // login_date_time is the server's lastLoginDate.
                    Local.login_date = DateUtil.getDateToday(null)
                    Local.login_date_time = loginResults[0].lastLoginDate
                    startActivity<MainActivity>()
                    // Finishing removes the login screen, so going back from MainActivity does not
                    // return here.
                    finish()
                }
                else -> {
                    toastLong("出错了")
                }
            }
        })
        // A failure only shows a toast; the typed phone and code or password stay in place for
        // another try.
        viewModel.loginFail.observe(this, Observer {
            toastLong("出了点错，请重新尝试")
        })
    }

}
