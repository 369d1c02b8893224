/*
 * A horizontal settings row built in code. The label takes the spare width, the grey value text is
 * right-aligned, and a 40 dp image starts hidden. The label is read once from the XML attribute at
 * construction. The value is read and written through getValueText and setValueText. The image
 * appears the first time getImageView is called and stays visible afterwards. All sizes are
 * converted from dp with the screen density.
 */
package cn.com.dorlatec.chitec.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.com.dorlatec.chitec.R

/**
 * 设置页的一行：左侧标签（XML 属性 label），右侧为取值文字和头像图片
 */
class SettingItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    private val tvLabel: TextView
    private val tvValue: TextView
    private val ivImage: ImageView

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        minimumHeight = dp(52)
        setPadding(dp(15), dp(8), dp(15), dp(8))
        isClickable = true

        // The TypedArray must be recycled after use, so run reads the label first, recycles the
        // array, then returns the string. The string is null when the attribute is absent, which
        // leaves the label blank.
        val label = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView, defStyleAttr, 0).run {
            val s = getString(R.styleable.SettingItemView_label)
            recycle()
            s
        }

        tvLabel = TextView(context).apply {
            text = label
            setTextColor(Color.parseColor("#333333"))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            // Width 0 with weight 1 gives the label all the width left over by the value and the
            // image, which pushes those two to the right edge.
            layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
        }
        tvValue = TextView(context).apply {
            setTextColor(Color.parseColor("#999999"))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            gravity = Gravity.END
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        }
        ivImage = ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            // Only the avatar row uses the image, so it stays hidden until someone asks for it.
            visibility = GONE
            // The 8 dp start margin keeps the image clear of the value text when both show.
            layoutParams = LayoutParams(dp(40), dp(40)).apply { marginStart = dp(8) }
        }
        addView(tvLabel)
        addView(tvValue)
        addView(ivImage)
    }

    fun getValueText(): String = tvValue.text.toString()

    fun setValueText(text: String) {
        tvValue.text = text
    }

    /**
     * 头像图片，调用方用 Glide 等加载图片到这里；调用后图片显示出来
     */
    fun getImageView(): ImageView {
        ivImage.visibility = VISIBLE
        return ivImage
    }

    /**
     * At density 2.0, dp(15) is 30 px. Fractions are truncated, so at density 1.5, dp(15) is 22,
     * not 22.5.
     */
    private fun dp(value: Int) = (value * resources.displayMetrics.density).toInt()
}
