/*
 * Second step of the password reset. It checks that the new password is non-empty and was typed
 * the same way twice. It then asks LoginViewModel to reset the password with the phone number and
 * code from the intent, and closes once the reset succeeds.
 */
package cn.com.dorlatec.chitec.ui.login

import android.os.Bundle
import androidx.lifecycle.Observer
import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.base.BaseActivity
import cn.com.dorlatec.chitec.ext.toastLong
import cn.com.dorlatec.chitec.ext.toastShort
import kotlinx.android.synthetic.main.activity_set_new_password.*

/**
 * 忘记密码第二步：输入两次新密码后重置。extras: "telephone" 手机号, "verifyCode" 验证码
 */
class SetNewPasswordActivity : BaseActivity<LoginViewModel>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_new_password)
        //确定
        btnConfirm.setOnClickListener {
            val password = etPassword.text.toString()
            if (password.isEmpty()) {
                toastShort("请输入新密码")
                return@setOnClickListener
            }
            if (password != etPasswordConfirm.text.toString()) {
                toastShort("两次输入的密码不一致")
                return@setOnClickListener
            }
            // A missing extra becomes an empty string instead of null, so the request is still
            // sent.
            viewModel.resetPassword(
                intent.getStringExtra("telephone") ?: "",
                password,
                intent.getStringExtra("verifyCode") ?: ""
            )
        }
        // The observer is attached once in onCreate. Each click only starts a request, and the
        // observer reacts to its success.
        setObserver()
    }

    private fun setObserver() {
        // ForgetPasswordSendSMSActivity finished itself, so finishing here returns to the login
        // screen below.
        viewModel.resetPasswordSuccess.observe(this, Observer {
            toastLong("密码重置成功，请重新登录")
            finish()
        })
    }
}
