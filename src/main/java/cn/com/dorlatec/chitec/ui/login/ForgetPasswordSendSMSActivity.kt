/*
 * Collects a phone number, asks the view model to send an SMS code, and once a code is typed
 * passes both values on to SetNewPasswordActivity. The send result does not come back from the
 * click handler. It arrives through the verifyCodeSuccess observer that onCreate registers last.
 */
package cn.com.dorlatec.chitec.ui.login

import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.Observer
import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.base.BaseActivity
import cn.com.dorlatec.chitec.ext.toastLong
import cn.com.dorlatec.chitec.ext.toastShort
import kotlinx.android.synthetic.main.activity_forget_password_send_sms.*
import org.jetbrains.anko.startActivity

class ForgetPasswordSendSMSActivity : BaseActivity<LoginViewModel>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_password_send_sms)
        // 发送验证码
        btnGetVerifyCode.setOnClickListener {
            if (etPhone.text.toString().isEmpty()) {
                toastShort("请输入手机号")
                return@setOnClickListener
            }
            // Only the trimmed number is sent; success is reported later through the observer in
            // setObserver.
            viewModel.sendSMS(etPhone.text.toString().trim())
        }
        //下一步
        btnNext.setOnClickListener {
            if (etPhone.text.toString().isEmpty()) {
                toastShort("请输入手机号")
                return@setOnClickListener
            }

            if (etVerifyCode.text.toString().isEmpty()) {
                Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            // Both values go as extras under these keys, untrimmed, and finish() drops this screen
            // so back navigation skips it.
            startActivity<SetNewPasswordActivity>(
                "telephone" to etPhone.text.toString(),
                "verifyCode" to etVerifyCode.text.toString()
            )
            finish()
        }
        setObserver()
    }


    private fun setObserver() {
        // Runs on each published send success; the payload is ignored.
        viewModel.verifyCodeSuccess.observe(this, Observer {
            toastLong("验证码发送成功")
            btnGetVerifyCode.onSendSmsSuccess()
        })
    }
}
