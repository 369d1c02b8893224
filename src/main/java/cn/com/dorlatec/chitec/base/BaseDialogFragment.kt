/*
 * Base for dialogs built from a layout resource: subclasses give the layout and bind its views,
 * and may override the open getters for dim, gravity, size and transparent background.
 * onCreateView inflates the layout, and onViewCreated hands the view to bindView. onStart reads
 * the getters and applies them to the dialog window, so they are read again each time the dialog
 * starts. The show overloads add the fragment with the class's simple name as its tag.
 */
package cn.com.dorlatec.chitec.base

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

abstract class BaseDialogFragment : DialogFragment() {

    //---------------    必须实现的方法    ----------------
    @LayoutRes
    abstract fun getLayoutResId(): Int

    abstract fun bindView(v: View)

    //---------------    可选实现的方法    ----------------

    /**
     * 背景透明度，默认0.5
     */
    open fun getDimAmount(): Float {
        return 0.5f
    }

    /**
     * 是否透明背景
     */
    open fun isTransparent(): Boolean {
        return false
    }

    /**
     * 设置dialog在界面中的位置
     */
    open fun getGravity(): Int {
        return Gravity.CENTER
    }

    /**
     * 设置dialog宽高(为固定高宽，需要注意屏幕适配问题)
     * 优先使用百分比
     */
    open fun getWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    open fun getHeight(): Int {
        // -1 means no fixed height, so onStart keeps WRAP_CONTENT.
        return -1
    }

    /**
     * 设置dialog宽高(为屏幕的百分比)
     */
    open fun getWidthPercent(): Float {
        // -1f means unset; any other value is a fraction of the screen size and overrides the
        // fixed width in onStart.
        return -1f
    }

    open fun getHeightPercent(): Float {
        return -1f
    }

    // ------------------------------ 代码实现 ----------------------------
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A layout id of -1 counts as no layout given, so this throws before anything is inflated.
        if (getLayoutResId() == -1) {
            throw RuntimeException("please set layoutResId before show()")
        }
        return inflater.inflate(getLayoutResId(), container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindView(view)
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        //背景透明度
        window?.setDimAmount(getDimAmount())
        //dialog的位置
        val params = window?.attributes
        params?.gravity = getGravity()  // Gravity.CENTER,Gravity.BOTTOM

        //dialog的宽高由内部xml决定
        var height = ViewGroup.LayoutParams.WRAP_CONTENT
        if (this.getHeight() != -1) {
            height = this.getHeight()
        }
        // Percent checks run after the fixed values, so a percent wins; for example, 0.5f on a
        // screen 2000 pixels high gives a height of 1000.
        if (this.getHeightPercent() != -1f) {
            height = (resources.displayMetrics.heightPixels * this.getHeightPercent()).toInt()
        }

        var width = ViewGroup.LayoutParams.MATCH_PARENT
        if (this.getWidth() != -1) {
            width = this.getWidth()
        }

        // Same order as for height: a width percent replaces both MATCH_PARENT and any fixed
        // width.
        if (this.getWidthPercent() != -1f) {
            width = (resources.displayMetrics.widthPixels * this.getWidthPercent()).toInt()
        }

        window?.setLayout(width, height)

        if (isTransparent()) {
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    open fun getFragmentTag(): String {
        return this.javaClass.simpleName
    }

    /**
     * DialogFragment打开后自动生成fragment并添加到FragmentManager
     */
    fun show(activity: AppCompatActivity) {
        show(activity.supportFragmentManager)
    }

    fun show(fragment: Fragment) {
        // Throws if the fragment has no fragment manager, for example when it has not been added
        // yet.
        show(fragment.fragmentManager!!)
    }

    private fun show(fragmentManager: FragmentManager) {
        show(fragmentManager, getFragmentTag())
    }
}
