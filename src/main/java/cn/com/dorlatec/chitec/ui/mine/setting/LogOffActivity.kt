/*
 * Shows what deleting an account entails and, on confirmation, deletes it through
 * SettingViewModel.logOff using the cached phone number. Each of the five notices gets its leading
 * "N." coloured blue. When logOffSuccess fires, the screen clears the Local cache, finishes every
 * open activity and starts LoginActivity, so the user must sign in again.
 */
package cn.com.dorlatec.chitec.ui.mine.setting

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.Toast

import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.base.BaseActivity
import cn.com.dorlatec.chitec.cache.Local
import cn.com.dorlatec.chitec.ui.login.LoginActivity

import com.blankj.utilcode.util.ActivityUtils

import kotlinx.android.synthetic.main.activity_log_off.*

import org.jetbrains.anko.startActivity

/**
 *  注销账号页面
 */
class LogOffActivity : BaseActivity<SettingViewModel>() {

    /**
     * Reused for all five notices; each assignment creates a new builder, so a TextView that
     * already holds an earlier one keeps its own text.
     */
    private lateinit var style: SpannableStringBuilder
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_log_off)

        //设置第1段染色文字
        style = SpannableStringBuilder("1.您的身份信息、账户信息、优惠信息等权益将被清空且无法恢复。")
        // Indices 0 to 2 cover the two characters "1.", the digit and the period.
        // SPAN_EXCLUSIVE_INCLUSIVE would also colour text inserted at the end of that range, but
        // not text inserted before it.
        style.setSpan(ForegroundColorSpan(resources.getColor(R.color.blue)), 0, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        tv1.text = style

        //设置第2段染色文字
        style = SpannableStringBuilder("2.您购买的服务将视为放弃。")
        style.setSpan(ForegroundColorSpan(resources.getColor(R.color.blue)), 0, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        tv2.text = style

        //设置第3段染色文字
        style = SpannableStringBuilder("3.您在杂志社的交流记录、上传的相关资料将被清空。")
        style.setSpan(ForegroundColorSpan(resources.getColor(R.color.blue)), 0, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        tv3.text = style

        //设置第4段染色文字
        style = SpannableStringBuilder("4.您的所有交易记录将被清空，请确保所有交易已完结且无纠纷，账户注销后因历史交易可能产生的退换货、维权相关自己退回等权益将视为自动放弃。")
        style.setSpan(ForegroundColorSpan(resources.getColor(R.color.blue)), 0, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        tv4.text = style

        //设置第5段染色文字
        style = SpannableStringBuilder("5.您将无法再次使用该账户登录示例出版平台以及其他使用该账户登录的客户端。")
        style.setSpan(ForegroundColorSpan(resources.getColor(R.color.blue)), 0, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        tv5.text = style


        btnOk.setOnClickListener {
            //已经阅读并知悉上述事项
            viewModel.logOff(Local.phone)
        }
        // Cancelling only closes the screen; nothing is sent to the view model.
        btnCancel.setOnClickListener {
            //取消
            finish()
        }

        //设置监听者
        setObserver()

    }

    private fun setObserver() {

        viewModel.logOffSuccess.observe(this) {
            val toast = Toast.makeText(this@LogOffActivity, "注销账户成功！", Toast.LENGTH_SHORT)
            toast.show()

            //清空准备跳转loginActivity
            Local.clearData()
            // Finishing all activities before starting LoginActivity leaves the login screen on an
            // emptied back stack, so Back cannot return to signed-in screens.
            ActivityUtils.finishAllActivities()

            startActivity<LoginActivity>()
            finish()
        }
    }


}
