/*
 * Displays the phone number held in Local and starts other screens. The change button opens
 * FillInNewTelephoneActivity, and the clear-number text opens UnbindTelephoneActivity. The view
 * model is never called here.
 */
package cn.com.dorlatec.chitec.ui.mine.setting

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.base.BaseActivity
import cn.com.dorlatec.chitec.cache.Local
import org.jetbrains.anko.startActivity

class RegisterTelephoneActivity : BaseActivity<SettingViewModel>(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_telephone)
        findViewById<TextView>(R.id.tvPhoneNum).text = Local.phone
        //新的手机号
        findViewById<Button>(R.id.btnChange).setOnClickListener {
            startActivity<FillInNewTelephoneActivity>()
        }
        //解绑手机
        findViewById<TextView>(R.id.tvClearTelephone).setOnClickListener {
            startActivity<UnbindTelephoneActivity>()
        }
    }
}
