/*
 * Lets the user edit their display name. The field starts with the "name" extra, or empty if it is
 * absent. A non-empty entry is sent through updateName with Local.memberId, and on success the
 * observer saves the name to Local, shows a toast and closes the screen.
 */
package cn.com.dorlatec.chitec.ui.mine.setting

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.lifecycle.Observer
import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.base.BaseActivity
import cn.com.dorlatec.chitec.cache.Local
import cn.com.dorlatec.chitec.ext.toastShort

/**
 * 修改用户名
 */
class UpdateNameActivity : BaseActivity<SettingViewModel>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_name)

        findViewById<EditText>(R.id.etName).setText(intent.getStringExtra("name") ?: "")

        findViewById<Button>(R.id.btnChange).setOnClickListener() {
            // The check does not trim, so text made only of spaces passes it and is sent as typed.
            if (findViewById<EditText>(R.id.etName).text.toString().isEmpty()) {
                toastShort("请输入名字")
                return@setOnClickListener
            }
            viewModel.updateName(Local.memberId, findViewById<EditText>(R.id.etName).text.toString())
        }

        viewModel.updateNameSuccess.observe(this, Observer {
            // The name is read from the field again when success arrives, so Local.name gets
            // whatever the field holds at that moment.
            Local.name = findViewById<EditText>(R.id.etName).text.toString()

            Toast.makeText(this@UpdateNameActivity, "修改成功！", Toast.LENGTH_SHORT).show()
            finish()
        })
    }
}
