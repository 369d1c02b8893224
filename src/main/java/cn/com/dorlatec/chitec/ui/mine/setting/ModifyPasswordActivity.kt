/*
 * Lets the member set or change a password. The old-password row is shown only when
 * Local.hasPassword is "1". Input is checked in order (new password present, confirmation present,
 * both equal) before SettingViewModel.updatePassword is called. On success the new password and
 * hasPassword "1" are cached locally, so the next visit shows the old-password row.
 */
package cn.com.dorlatec.chitec.ui.mine.setting

import android.os.Bundle
import android.view.View
import android.widget.Toast

import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.base.BaseActivity
import cn.com.dorlatec.chitec.cache.Local
import cn.com.dorlatec.chitec.ext.toastShort

import kotlinx.android.synthetic.main.activity_change_password.*

class ModifyPasswordActivity : BaseActivity<SettingViewModel>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //判断是否设置过密码，是否显示原密码
        setContentView(R.layout.activity_change_password)
        if (Local.hasPassword == "1") {
            llOldPassword.visibility = View.VISIBLE
        } else {
            llOldPassword.visibility = View.GONE
        }

        btnChange.setOnClickListener {
            if (etPassword.text.toString().isEmpty()) {
                toastShort("请输入新密码")
            } else if (etPasswordConfirm.text.toString().isEmpty()) {
                toastShort("请确认新密码")
            } else if (etPasswordConfirm.text.toString() != etPassword.text.toString()) {
                toastShort("您两次输入的密码不一致，请确认。")
            } else {
                // The old-password text is sent as it stands, even when its row is hidden.
                viewModel.updatePassword(Local.memberId, etOldPassword.text.toString(), etPassword.text.toString())
            }
        }

        // Observed with this activity as lifecycle owner, so the toast and finish run only while
        // the screen is active.
        viewModel.updatePasswordSuccess.observe(this) {
            Local.password = etPassword.text.toString()
            Local.hasPassword = "1"

            val toast = Toast.makeText(this@ModifyPasswordActivity, "修改成功！", Toast.LENGTH_SHORT)
            toast.show()
            finish()
        }

    }
}
