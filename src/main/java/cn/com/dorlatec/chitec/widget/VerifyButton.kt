/*
 * A button that disables itself for 60 seconds after a successful SMS send, shows the seconds
 * left, then re-enables with a retry label. The single timer field is replaced on each start and
 * cleared by onDestroy. onDestroy runs only if the button has been added as an observer to a
 * lifecycle.
 */
package cn.com.dorlatec.chitec.widget

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * 获取验证码按钮：短信发送成功后倒计时 60 秒，期间不可点击。
 * 作为 LifecycleObserver 加入页面的 lifecycle，页面销毁时停止倒计时。
 */
class VerifyButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.buttonStyle,
) : AppCompatButton(context, attrs, defStyleAttr), DefaultLifecycleObserver {

    private var timer: CountDownTimer? = null

    /**
     * 短信发送成功后调用，开始 60 秒倒计时
     */
    fun onSendSmsSuccess() {
        // Cancelling first makes a second call restart the countdown, instead of leaving two
        // timers that both write the text.
        timer?.cancel()
        isEnabled = false
        timer = object : CountDownTimer(COUNT_DOWN_MILLIS, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounded up, so the first tick reads 60s rather than 59s.
                text = "${(millisUntilFinished + 999) / 1000}s后重新获取"
            }

            override fun onFinish() {
                isEnabled = true
                text = "重新获取"
            }
        }.start()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        timer?.cancel()
        timer = null
    }

    companion object {
        /**
         * 60000 ms, counted down in 1000 ms ticks.
         */
        private const val COUNT_DOWN_MILLIS = 60 * 1000L
    }
}
