/*
 * Extension helpers for Android screens that read text, set a white window background, attach
 * click listeners (one of which ignores repeat taps), show toasts, look up colours, convert dp and
 * sp to pixels, and run requests. The three requestPurely variants each launch a coroutine that
 * runs a suspend request and set the owning view model's showLoading LiveData to true before it
 * and false after it when asked to. Each then hands the value to successBlock, or hands a
 * DorlatecException to the optional errorBlock.
 */
package cn.com.dorlatec.chitec.ext

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.view.View
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope

import cn.com.dorlatec.base.base.BaseViewModel
import cn.com.dorlatec.base.exception.ExceptionHandle
import cn.com.dorlatec.base.exception.DorlatecException
import cn.com.dorlatec.chitec.base.BaseActivity
import cn.com.dorlatec.chitec.base.BaseFragment

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils

import java.io.IOException

import kotlinx.coroutines.launch

val TextView.textString: String
    get() = this.text.toString()

fun Activity.setWhiteBackground() {
    window.setBackgroundDrawable(ColorDrawable(Color.WHITE))
}

fun View.onClick(block: (View) -> Unit) {
    this.setOnClickListener { block.invoke(it) }
}

/**
 * Each call installs a new listener with its own lastClickTime, which starts at 0. A click is
 * accepted only if more than 1000 ms have passed since the last accepted click. Clicks at 5000 and
 * 5800 ms run once, because 800 is not greater than 1000, and a click at 6001 ms runs again.
 * Rejected clicks do not move the timer.
 */
fun View.onClickWithoutShake(block: (View) -> Unit) {
    this.setOnClickListener(object : View.OnClickListener {
        private var lastClickTime: Long = 0
        private val MIN_CLICK_DELAY_TIME = 1000
        override fun onClick(v: View) {
            val endElapsedRealtime = SystemClock.elapsedRealtime()
            if (endElapsedRealtime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                lastClickTime = endElapsedRealtime
                block.invoke(v)
            }
        }
    })
}

fun toastShort(@StringRes messageResId: Int) {
    ToastUtils.showShort(messageResId)
}

fun toastShort(message: String) {
    ToastUtils.showShort(message)
}

fun toastLong(@StringRes messageResId: Int) {
    ToastUtils.showLong(messageResId)
}

fun toastLong(message: String) {
    ToastUtils.showLong(message)
}

fun Context.getColorFromRes(@ColorRes resId: Int): Int {
    return ContextCompat.getColor(this, resId)
}

/**
 * 过虑请求结果，在过虑成功与失败之后会根据传入的参数做相应的操作。
 *
 * @param requestBlock 请求体对象。
 * @param successBlock 成功回调 [successBlock]。
 * @param errorBlock 失败回调 [errorBlock]。
 * @param withLoading 是否显示 Loading，默认不显示。
 */
inline fun <T> BaseViewModel.requestPurely(
    crossinline requestBlock: suspend () -> T,
    crossinline successBlock: (T) -> Unit,
    noinline errorBlock: ((DorlatecException) -> Unit)? = null,
    withLoading: Boolean = false
) {
    // The request is bound to viewModelScope, so clearing the view model cancels it. runCatching
    // turns any Throwable from requestBlock into a failed Result.
    viewModelScope.launch {
        val result = runCatching {
            if (withLoading)
                // postValue delivers on the main thread later, and LiveData keeps only the latest
                // pending value. A very fast request can therefore post false before true is seen.
                showLoading.postValue(true)
            requestBlock()
        }
        // Only one of onSuccess and onFailure runs, and each one hides the loading state before
        // calling back.
        result.onSuccess {
            if (withLoading)
                showLoading.postValue(false)
            successBlock(it)
        }
        result.onFailure {
            it.printStackTrace()
            if (withLoading)
                showLoading.postValue(false)
            // If errorBlock is null, a failure is only printed to the stack trace.
            errorBlock?.invoke(ExceptionHandle.handleException(it))
        }
    }
}

/**
 * 过虑请求结果，在过虑成功与失败之后会根据传入的参数做相应的操作。
 *
 * @param requestBlock 请求体对象。
 * @param successBlock 成功回调 [successBlock]。
 * @param errorBlock 失败回调 [errorBlock]。
 * @param withLoading 是否显示 Loading，默认不显示。
 */
inline fun <T> BaseActivity<BaseViewModel>.requestPurely(
    crossinline requestBlock: suspend () -> T,
    crossinline successBlock: (T) -> Unit,
    noinline errorBlock: ((DorlatecException) -> Unit)? = null,
    withLoading: Boolean = false
) {
    // The coroutine lives in the activity's lifecycleScope, so it is cancelled when the activity
    // is destroyed. Loading is reported through the activity's viewModel.
    lifecycleScope.launch {
        val result = runCatching {
            if (withLoading)
                viewModel.showLoading.postValue(true)
            requestBlock()
        }
        result.onSuccess {
            if (withLoading)
                viewModel.showLoading.postValue(false)
            successBlock(it)
        }
        result.onFailure {
            it.printStackTrace()
            if (withLoading)
                viewModel.showLoading.postValue(false)
            // A DorlatecException carried as the cause of an IOException is passed on unchanged.
            // Anything else is mapped by handleException, which is all the ViewModel version does.
            val dorlatecException = if (it is IOException && it.cause is DorlatecException) {
                it.cause as DorlatecException
            } else {
                ExceptionHandle.handleException(it)
            }
            errorBlock?.invoke(dorlatecException)
        }
    }
}

/**
 * 过虑请求结果，在过虑成功与失败之后会根据传入的参数做相应的操作。
 *
 * @param requestBlock 请求体对象。
 * @param successBlock 成功回调 [successBlock]。
 * @param errorBlock 失败回调 [errorBlock]。
 * @param withLoading 是否显示 Loading，默认不显示。
 */
inline fun <T> BaseFragment<BaseViewModel>.requestPurely(
    crossinline requestBlock: suspend () -> T,
    crossinline successBlock: (T) -> Unit,
    noinline errorBlock: ((DorlatecException) -> Unit)? = null,
    withLoading: Boolean = false
) {
    // The request uses the fragment's own lifecycleScope, not its view lifecycle, so it can
    // outlive the fragment's view but not the fragment.
    lifecycleScope.launch {
        val result = runCatching {
            if (withLoading)
                viewModel.showLoading.postValue(true)
            requestBlock()
        }
        result.onSuccess {
            if (withLoading)
                viewModel.showLoading.postValue(false)
            successBlock(it)
        }
        result.onFailure {
            it.printStackTrace()
            if (withLoading)
                viewModel.showLoading.postValue(false)
            // A DorlatecException wrapped as the cause of an IOException is unwrapped here, in the
            // same way as in the activity version.
            val dorlatecException = if (it is IOException && it.cause is DorlatecException) {
                it.cause as DorlatecException
            } else {
                ExceptionHandle.handleException(it)
            }
            errorBlock?.invoke(dorlatecException)
        }
    }
}

/**
 * The result is converted through the display density. For example, 16.dp() on a density of 2.0
 * gives 32 px, and sp() also applies the font scale.
 */
fun Int.dp() = ConvertUtils.dp2px(this.toFloat())

fun Int.sp() = ConvertUtils.sp2px(this.toFloat())
