/*
 * Builds a title-less dialog around a caller's view, optionally sized to a fraction of the screen
 * width. The Builder only records settings, and create() applies them in order to a new dialog, so
 * setters called after create() do not change a dialog already made.
 */
package cn.com.dorlatec.chitec.widget

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.Window

/**
 * 自定义内容的弹窗，宽度为屏幕宽度的百分比，通过 [Builder] 创建
 */
class CustomDialog private constructor(context: Context) : Dialog(context) {

    class Builder(private val context: Context) {
        private var contentView: View? = null
        /**
         * 0 means unset. Any value that is not above 0 leaves the window's width to the content.
         */
        private var widthPercentage = 0f
        private var canceledOnTouchOutside = true

        fun setContentView(view: View): Builder {
            contentView = view
            return this
        }

        /**
         * 宽度占屏幕宽度的比例，如 0.75f；不设置时宽度由内容决定
         */
        fun widthPercentage(percentage: Float): Builder {
            widthPercentage = percentage
            return this
        }

        fun canceledOnTouchOutside(cancel: Boolean): Builder {
            canceledOnTouchOutside = cancel
            return this
        }

        fun create(): CustomDialog {
            val dialog = CustomDialog(context)
            // The title feature must be dropped before the content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            contentView?.let { dialog.setContentView(it) }
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
            if (widthPercentage > 0f) {
                // On a screen 1080 pixels wide, 0.75f gives 810 pixels, while the height still
                // follows the content.
                val width = (context.resources.displayMetrics.widthPixels * widthPercentage).toInt()
                dialog.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            return dialog
        }
    }
}
