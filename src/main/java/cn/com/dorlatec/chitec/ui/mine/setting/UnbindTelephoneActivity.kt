/*
 * Shows the stored phone number and lets the user request an SMS verification code for it. A click
 * hands the number to the view model's sendSMS, and the verifyCodeSuccess observer then shows a
 * toast and switches the verify button into its sent state.
 */
package cn.com.dorlatec.chitec.ui.mine.setting

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.base.BaseActivity
import cn.com.dorlatec.chitec.cache.Local
import cn.com.dorlatec.chitec.ext.toastLong
import cn.com.dorlatec.chitec.ext.toastShort
import cn.com.dorlatec.chitec.ui.login.LoginViewModel
import cn.com.dorlatec.chitec.widget.VerifyButton

/**
 * 更换手机号
 */
class UnbindTelephoneActivity : BaseActivity<LoginViewModel>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unbind_phone)

        // The click handler below reads the number back from this view rather than from Local, so
        // what is shown is what gets sent.
        findViewById<TextView>(R.id.tvPhoneNum).text = Local.phone

        findViewById<VerifyButton>(R.id.btnGetVerifyCode).setOnClickListener {
            // An empty number, for example when no phone is stored, shows an error toast and sends
            // nothing.
            if (findViewById<TextView>(R.id.tvPhoneNum).text.toString().isEmpty()) {
                toastShort("出错了。")
                return@setOnClickListener
            }

            viewModel.sendSMS(findViewById<TextView>(R.id.tvPhoneNum).text.toString().trim())
        }

        viewModel.verifyCodeSuccess.observe(this, Observer {
            toastLong("验证码发送成功")
            // onSendSmsSuccess is called only here, after the view model reports a successful
            // send.
            findViewById<VerifyButton>(R.id.btnGetVerifyCode).onSendSmsSuccess()
        })

        findViewById<Button>(R.id.btnNext).setOnClickListener {
        }
    }
}
