/*
 * Shows a confirmation screen after a telephone change; tapping tvHome opens MainActivity and
 * finishes this screen so Back does not return to it.
 */
package cn.com.dorlatec.chitec.ui.mine.setting

import android.os.Bundle
import android.widget.TextView
import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.base.BaseActivity
import cn.com.dorlatec.chitec.ui.main.MainActivity
import org.jetbrains.anko.startActivity

class TelephoneModifySuccessActivity : BaseActivity<SettingViewModel>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_telephone_modify_success)
        findViewById<TextView>(R.id.tvHome).setOnClickListener {
            startActivity<MainActivity>()
            finish()
        }
    }
}
