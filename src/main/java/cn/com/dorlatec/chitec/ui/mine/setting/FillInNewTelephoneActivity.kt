/*
 * Changes the member's phone number in two steps: the user asks for an SMS code for the entered
 * number, then submits the number together with the code. Both requests go through MineViewModel
 * with Local.memberId, and the screen reacts to its verifyCodeSuccess and updateTelephoneSuccess
 * LiveData. On success the new number is cached in Local.phone, and the activity hands over to
 * TelephoneModifySuccessActivity and closes.
 */
package cn.com.dorlatec.chitec.ui.mine.setting

import android.os.Bundle
import android.widget.Toast

import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.base.BaseActivity
import cn.com.dorlatec.chitec.cache.Local
import cn.com.dorlatec.chitec.ext.toastLong
import cn.com.dorlatec.chitec.ext.toastShort
import cn.com.dorlatec.chitec.ui.mine.MineViewModel

import kotlinx.android.synthetic.main.activity_fill_in_new_phone.*

import org.jetbrains.anko.startActivity

/**
 *  填写新手机页面
 */
class FillInNewTelephoneActivity : BaseActivity<MineViewModel>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fill_in_new_phone)

        btnGetVerifyCode.setOnClickListener {
            if (etPhone.text.toString().isEmpty()) {
                toastShort("请输入新手机号。")
            } else {
                viewModel.sendSMS(Local.memberId, etPhone.text.toString().trim())
            }
        }

        btnNext.setOnClickListener {
            // The phone is checked before the code, so with both fields empty only the phone
            // prompt is shown.
            if (etPhone.text.toString().isEmpty()) {
                toastShort("请输入手机号")
            } else if (etVerifyCode.text.toString().isEmpty()) {
                val toast = Toast.makeText(this@FillInNewTelephoneActivity, "请输入验证码", Toast.LENGTH_LONG)
                toast.show()
            } else {
                viewModel.updateTelephone(Local.memberId, etPhone.text.toString().trim(), etVerifyCode.text.toString())
            }
        }


        setObserver()
    }

    private fun setObserver() {

        viewModel.verifyCodeSuccess.observe(this) {
            toastLong("验证码发送成功")
            btnGetVerifyCode.onSendSmsSuccess()
        }

        viewModel.updateTelephoneSuccess.observe(this) {
            // The field is read again when the result arrives, so the cached value is whatever it
            // holds at that moment.
            Local.phone = etPhone.text.toString().trim()
            startActivity<TelephoneModifySuccessActivity>()
            this@FillInNewTelephoneActivity.finish()
        }
    }

}
