/*
 * Shows the stored phone number, asks the view model to send an SMS verification code to it, and
 * moves on to the new-number screen. The send button reads the number back from the text view.
 * When the view model posts to verifyCodeSuccess, the observer shows a toast and tells the button
 * the send succeeded.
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
import org.jetbrains.anko.startActivity

class ModifyTelephoneActivity : BaseActivity<LoginViewModel>(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_phone)
        findViewById<TextView>(R.id.tvPhoneNum).text = Local.phone
        findViewById<VerifyButton>(R.id.btnGetVerifyCode).setOnClickListener {
            val phone = findViewById<TextView>(R.id.tvPhoneNum).text.toString()
             // An empty number shows an error toast and sends no request.
             if (phone.isEmpty()) {
                 toastShort("出错了。")
             }else{
                viewModel.sendSMS(findViewById<TextView>(R.id.tvPhoneNum).text.toString().trim())
             }
        }

        viewModel.verifyCodeSuccess.observe(this, Observer {
            toastLong("验证码发送成功")
            findViewById<VerifyButton>(R.id.btnGetVerifyCode).onSendSmsSuccess()
        })

        findViewById<Button>(R.id.btnNext).setOnClickListener {
            startActivity<FillInNewTelephoneActivity>()
        }
    }
}
