/*
 * Builds a title bar from XML attributes: an optional image at the left, a centered single-line
 * title, an optional clickable text at the right and an optional bottom line. The constructor
 * reads the TitleBar styleable once, recycles it, then creates each child in code and adds it, and
 * a left or right child whose resource or text is absent is never created. Callers set click
 * behavior with onLeftClick and onRightClick; the listeners read the stored blocks at click time,
 * so setting them after inflation still takes effect.
 */
package cn.com.dorlatec.base.widget

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import cn.com.dorlatec.base.R

import org.jetbrains.anko.dip

/**
 *  des:头部控件
 *  左图
 *  标题
 *  右文字
 **/
class TitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Null when no leftImage attribute is set.
     */
    private val mIvLeft: ImageView?
    private var mLeftBlock: (() -> Unit)? = null
    private val mTvTitle: TextView?
    private val mTvRight: TextView?
    private var mRightBlock: (() -> Unit)? = null

    init {
        val defaultColor = ContextCompat.getColor(context, android.R.color.black)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBar, defStyleAttr, 0)
        val leftImage = typedArray.getResourceId(R.styleable.TitleBar_leftImage, 0)
        val titleText = typedArray.getString(R.styleable.TitleBar_titleText)
        // getDimension gives pixels, so the views take the size in px. Absent, it falls back to
        // 18sp in pixels.
        val titleTextSize = typedArray.getDimension(R.styleable.TitleBar_titleTextSize, 18f * resources.displayMetrics.scaledDensity)
        val titleTextColor = typedArray.getColor(R.styleable.TitleBar_titleTextColor, defaultColor)
        val rightText = typedArray.getString(R.styleable.TitleBar_rightText)
        // Same pixel conversion as the title, falling back to 16sp.
        val rightTextSize = typedArray.getDimension(R.styleable.TitleBar_rightTextSize, 16f * resources.displayMetrics.scaledDensity)
        val rightTextColor = typedArray.getColor(R.styleable.TitleBar_rightTextColor, defaultColor)

        //底部横线
        val showBottomLine = typedArray.getBoolean(R.styleable.TitleBar_showBottomLine, true)
        // Falls back to black, like the text colors.
        val bottomLineColor = typedArray.getColor(R.styleable.TitleBar_bottomLineColor, defaultColor)

        // Recycled before any view is built, since every needed attribute is already copied into
        // locals.
        typedArray.recycle()

        mIvLeft = buildIvLeft(leftImage)
        mIvLeft?.let { addView(it) }

        mTvRight = buildTvRight(rightText, rightTextSize, rightTextColor)
        mTvRight?.let { addView(it) }

        mTvTitle = buildTvTitle(titleText, titleTextSize, titleTextColor)
        addView(mTvTitle)
        if (showBottomLine) {
            addView(buildBottomLine(bottomLineColor))
        }
    }

    /**
     * Height is 1 pixel, not dp, so the line is one physical pixel thick at every density.
     */
    private fun buildBottomLine(bottomLineColor: Int): View {
        return View(context)
            .apply {
                setBackgroundColor(bottomLineColor)
                layoutParams = LayoutParams(MATCH_PARENT, 1).apply { addRule(ALIGN_PARENT_BOTTOM) }
            }
    }

    /**
     * Replaces the text taken from the titleText attribute.
     */
    fun setTitleText(text: String) {
        mTvTitle?.text = text
    }

    fun onLeftClick(block: () -> Unit) {
        mLeftBlock = block
    }

    fun onRightClick(block: () -> Unit) {
        mRightBlock = block
    }

    /**
     * Returns null for id 0, which getResourceId gives when the attribute is missing. The image is
     * 48dp wide and fills the bar's height. A click runs the onLeftClick block if one is set;
     * otherwise it finishes the host, which assumes the view's context is an Activity.
     */
    private fun buildIvLeft(@DrawableRes imageRes: Int): ImageView? {
        if (imageRes == 0) return null
        return ImageView(context)
                .apply {
                    setImageResource(imageRes)
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                    layoutParams = LayoutParams(context.dip(48), MATCH_PARENT)
                    setOnClickListener {
                        if (mLeftBlock != null) {
                            mLeftBlock?.invoke()
                        } else {
                            (context as Activity).finish()
                        }
                    }
                }
    }

    /**
     * Returns null for null or empty text, so no right view is added. textSize is already in
     * pixels from getDimension, hence COMPLEX_UNIT_PX. A click runs the onRightClick block and
     * does nothing if none is set.
     */
    private fun buildTvRight(text: String?, textSize: Float, textColor: Int): TextView? {
        if (text.isNullOrEmpty()) return null
        return TextView(context)
                .apply {
                    setText(text)
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                    gravity = Gravity.CENTER
                    setTextColor(textColor)
                    setPadding(context.dip(10), 0, context.dip(10), 0)
                    layoutParams = LayoutParams(WRAP_CONTENT, MATCH_PARENT).apply { addRule(ALIGN_PARENT_RIGHT) }
                    setOnClickListener { mRightBlock?.invoke() }
                }
    }

    /**
     * Always created, even when text is null. It fills the bar minus 60dp on each side, so the
     * text is centered across the whole bar, and a long title is cut with an ellipsis on its
     * single line.
     */
    private fun buildTvTitle(text: String?, textSize: Float, textColor: Int): TextView {
        return TextView(context)
                .apply {
                    id = View.generateViewId()
                    setText(text)
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                    gravity = Gravity.CENTER
                    ellipsize = TextUtils.TruncateAt.END
                    setTextColor(textColor)
                    setSingleLine()
                    layoutParams = LayoutParams(MATCH_PARENT, MATCH_PARENT).apply {
                        addRule(CENTER_IN_PARENT)
                        marginEnd = context.dip(60)
                        marginStart = context.dip(60)
                    }
                }
    }

}
