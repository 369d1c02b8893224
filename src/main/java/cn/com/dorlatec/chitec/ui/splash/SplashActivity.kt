/*
 * Shows a full-screen splash layout for 1.5 seconds, then opens the login or main screen and
 * closes itself. Login is chosen when no member id is stored or the stored login date is more than
 * 10 days old.
 */
package cn.com.dorlatec.chitec.ui.splash

import android.os.Bundle

import androidx.lifecycle.lifecycleScope

import cn.com.dorlatec.base.base.BaseViewModel
import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.base.BaseActivity
import cn.com.dorlatec.chitec.cache.Local
import cn.com.dorlatec.chitec.ui.login.LoginActivity
import cn.com.dorlatec.chitec.ui.main.MainActivity
import cn.com.dorlatec.chitec.util.DateUtil

import com.gyf.immersionbar.ImmersionBar

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.jetbrains.anko.startActivity

class SplashActivity : BaseActivity<BaseViewModel>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).init()
        setContentView(R.layout.activity_splash_new)
        // Because the coroutine runs in lifecycleScope, destroying the activity during the delay
        // cancels it, so no navigation happens.
        lifecycleScope.launch {
            delay(1500)
            // A null or empty member id means no stored login.
            if (Local.memberId == null || Local.memberId == "") {
                startActivity<LoginActivity>()
            } else {
                // A login older than 10 days has to be renewed
                if (DateUtil.fromToday(Local.login_date) > 10) {
                    startActivity<LoginActivity>()
                } else {
                    startActivity<MainActivity>()
                }
            }
            // Finishing after the next screen starts keeps the splash off the back stack.
            finish()
        }
    }
}
