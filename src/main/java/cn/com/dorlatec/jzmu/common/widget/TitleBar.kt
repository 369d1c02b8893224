/*
 * A title bar built as a ConstraintLayout. It reads its icons, texts, sizes, colors and
 * bottom-line flag from XML attributes once in init, then creates only the child views whose
 * attributes are set. Each build method returns null when its icon resource or text is absent. The
 * matching add method stores the view in a nullable field and attaches it. Click listeners read
 * the handler fields when clicked, so the on...Click setters still take effect after construction,
 * and setTitle and rightText work through the stored view fields.
 */
package cn.com.dorlatec.jzmu.common.widget

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.ext.dp
import cn.com.dorlatec.chitec.ext.sp

class TitleBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    private val defaultColor = Color.BLACK
    /**
     * Text-size defaults are passed through sp() and used as the fallback dimension when the
     * attribute is not set.
     */
    private val defaultTitleTextSize = 18
    private val defaultRightTextSize = 16

    private var ivLeft: ImageView? = null
    private var ivRight: ImageView? = null
    private var tvRight: TextView? = null
    private var tvTitle: TextView? = null

    /**
     * A value of 0 means no icon was given, and the matching build method then creates no view.
     */
    private var leftIcon: Int = 0
    private var leftIconPadding: Int = 0
    private var rightIcon: Int = 0
    private var rightIconPadding: Int = 0

    private var titleText: String? = null
    private var titleTextSize: Float = 0f
    private var titleTextColor: Int = Color.BLACK

    private var rightTextAttr: String? = null
    private var rightTextSize: Float = 0f
    private var rightTextColor: Int = Color.BLACK

    private var showBottomLine = false
    private var bottomLineColor: Int = Color.BLACK

    /**
     * Handlers start as null; a null leftBlock makes the left icon finish the activity, while null
     * right handlers make those clicks do nothing.
     */
    private var leftBlock: (() -> Unit)? = null
    private var rightIconBlock: (() -> Unit)? = null
    private var rightTextBlock: (() -> Unit)? = null

    init {
        context.obtainStyledAttributes(
            attrs,
            R.styleable.TitleBar, defStyleAttr, 0
        ).apply {
            leftIcon = getResourceId(R.styleable.TitleBar_left_icon, 0)
            // getDimension returns pixels as a float; toInt truncates, so 10.6 px of padding
            // becomes 10.
            leftIconPadding = getDimension(R.styleable.TitleBar_left_icon_padding, 0f).toInt()

            rightIcon = getResourceId(R.styleable.TitleBar_right_icon, 0)
            rightIconPadding = getDimension(R.styleable.TitleBar_right_icon_padding, 0f).toInt()

            titleText = getString(R.styleable.TitleBar_title_text)
            // Sizes are kept in pixels, which is why the builders call setTextSize with
            // COMPLEX_UNIT_PX; using an sp unit there would scale the value a second time.
            titleTextSize =
                getDimension(R.styleable.TitleBar_title_text_size, defaultTitleTextSize.sp().toFloat())
            titleTextColor =
                getColor(R.styleable.TitleBar_title_text_color, defaultColor)

            rightTextAttr = getString(R.styleable.TitleBar_right_text)
            rightTextSize =
                getDimension(R.styleable.TitleBar_right_text_size, defaultRightTextSize.sp().toFloat())
            rightTextColor =
                getColor(R.styleable.TitleBar_right_text_color, defaultColor)

            showBottomLine = getBoolean(R.styleable.TitleBar_show_bottom_line, false)
            bottomLineColor = getColor(R.styleable.TitleBar_bottom_line_color, defaultColor)

            // Releases the TypedArray, so every attribute read must happen before this call.
            recycle()
        }

        // Children are added in this order, so later views draw above the title and the right text
        // draws above the right icon where they overlap.
        addTitle()
        addLeftIcon()
        addRightIcon()
        addRightText()
        addBottomLine()
    }

    private fun addTitle() {
        buildTvTitle()?.let {
            tvTitle = it
            addView(it)
        }
    }

    private fun addLeftIcon() {
        buildLeftIcon()?.let {
            ivLeft = it
            addView(it)
        }
    }

    private fun addRightIcon() {
        buildRightIcon()?.let {
            ivRight = it
            addView(it)
        }
    }

    private fun addRightText() {
        buildRightText()?.let {
            tvRight = it
            addView(it)
        }
    }

    private fun addBottomLine() {
        // The line view is not kept in a field, so it cannot be changed after init.
        if (showBottomLine)
            addView(buildBottomLine(bottomLineColor))
    }

    private fun buildTvTitle(): TextView? {
        if (titleText.isNullOrEmpty())
            return null

        return TextView(context).apply {
            id = generateViewId()
            text = titleText
            setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize)
            gravity = Gravity.CENTER
            ellipsize = TextUtils.TruncateAt.END
            setTextColor(titleTextColor)
            setSingleLine()
            // Spanning the parent with 64dp margins on both sides keeps the title centered and
            // clear of the square side icons. Long titles are cut with an ellipsis at the end.
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            ).apply {
                startToStart = LayoutParams.PARENT_ID
                endToEnd = LayoutParams.PARENT_ID
                marginEnd = 64.dp()
                marginStart = 64.dp()
            }
        }
    }

    private fun buildLeftIcon(): ImageView? {
        if (leftIcon == 0)
            return null

        return ImageView(context).apply {
            setImageResource(leftIcon)
            setPadding(
                leftIconPadding,
                leftIconPadding,
                leftIconPadding,
                leftIconPadding
            )
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            // MATCH_CONSTRAINT width with ratio "w,1:1" derives the width from the height, so on a
            // 48dp-tall bar the icon is 48dp square.
            layoutParams = LayoutParams(
                LayoutParams.MATCH_CONSTRAINT,
                LayoutParams.MATCH_PARENT
            ).apply {
                startToStart = LayoutParams.PARENT_ID
                dimensionRatio = "w,1:1"
            }

            // The default branch casts the context to Activity, so it requires the bar to be
            // created with an Activity context.
            setOnClickListener {
                // Without a custom handler the left icon closes the hosting activity
                if (leftBlock == null) {
                    (context as Activity).finish()
                } else {
                    leftBlock?.invoke()
                }
            }
        }
    }

    private fun buildRightIcon(): ImageView? {
        if (rightIcon == 0)
            return null

        return ImageView(context).apply {
            setImageResource(rightIcon)
            setPadding(
                rightIconPadding,
                rightIconPadding,
                rightIconPadding,
                rightIconPadding
            )
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            layoutParams = LayoutParams(
                LayoutParams.MATCH_CONSTRAINT,
                LayoutParams.MATCH_PARENT
            ).apply {
                endToEnd = LayoutParams.PARENT_ID
                dimensionRatio = "w,1:1"
            }

            // Does nothing until onRightIconClick has set a handler.
            setOnClickListener { rightIconBlock?.invoke() }
        }
    }

    private fun buildRightText(): TextView? {
        if (rightTextAttr.isNullOrEmpty())
            return null

        // Constrained to the parent end like the right icon, so when both are set they occupy the
        // same corner.
        return TextView(context).apply {
            text = rightTextAttr
            setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize)
            gravity = Gravity.CENTER
            setTextColor(rightTextColor)
            // Start padding of 10dp and end padding of 20dp keep the text off the bar's edge.
            setPadding(10.dp(), 0, 20.dp(), 0)
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT
            ).apply {
                endToEnd = LayoutParams.PARENT_ID
            }

            setOnClickListener { rightTextBlock?.invoke() }
        }
    }

    private fun buildBottomLine(color: Int): View {
        return View(context).apply {
            setBackgroundColor(color)
            // A height of 1 is one raw pixel, not 1dp.
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                1
            ).apply {
                bottomToBottom = LayoutParams.PARENT_ID
            }
        }
    }

    /**
     * If the title view exists, only its text changes. Otherwise the text is stored and the view
     * is built and appended last, above the other children. An empty string with no existing view
     * adds nothing.
     */
    fun setTitle(text: String) {
        tvTitle?.let {
            it.text = text
        } ?: kotlin.run {
            this.titleText = text
            addTitle()
        }
    }

    fun onLeftIconClick(block: () -> Unit) {
        this.leftBlock = block
    }

    fun onRightIconClick(block: () -> Unit) {
        this.rightIconBlock = block
    }

    fun onRightTextClick(block: () -> Unit) {
        this.rightTextBlock = block
    }

    /**
     * Without a right text view, the getter returns the string "null" and the setter has no
     * effect.
     */
    var rightText: String
        get() = tvRight?.text.toString()
        set(string) {
            tvRight?.text = string
        }

    /**
     * Null when no right_text attribute was given, since the view is only built in init.
     */
    val rightTextView: TextView? get() = tvRight
}
