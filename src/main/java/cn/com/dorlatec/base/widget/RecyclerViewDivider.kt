/*
 * Draws horizontal bars between or around RecyclerView rows: getItemOffsets reserves dividerHeight
 * pixels below each row (and above the first in MODE_ALL), and onDraw fills those strips with
 * dividerColor, inset by paddingLeft and paddingRight. Both methods switch on mode and must agree
 * on which rows get a strip, while one Paint is recolored before each rectangle.
 */
package cn.com.dorlatec.base.widget

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 *  des:RecyclerView分割线
 **/
class RecyclerViewDivider(val mode: Int = MODE_CENTER,
                          private val dividerHeight: Int = 1,
                          private val dividerColor: Int = 0xFFD8D8D8.toInt(),
                          private val paddingLeft: Int = 0,
                          private val paddingRight: Int = paddingLeft
)
    : RecyclerView.ItemDecoration() {

    /**
     * Shared by drawLine and drawPadding, and each sets its own color before drawing, so the
     * previous call's color never carries over.
     */
    private val mPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Values for mode; any other value reserves no space and draws nothing.
     */
    companion object {
        const val MODE_CENTER = 0
        const val MODE_BOTTOM = 1
        const val MODE_ALL = 2
    }

    init {
        mPaint.color = dividerColor
        mPaint.style = Paint.Style.FILL
    }

    /**
     * Example: dividerHeight 2, MODE_CENTER, 5 items gives rows 0 to 3 a bottom offset of 2 and
     * row 4 an offset of 0, so no gap follows the last adapter item.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        val position = parent.getChildLayoutPosition(view)
        val margin = 0
        when (mode) {
            MODE_CENTER -> outRect.bottom = if (position != state.itemCount - 1) dividerHeight else margin
            MODE_BOTTOM -> outRect.bottom = dividerHeight
            MODE_ALL -> {
                outRect.bottom = dividerHeight
                // Only the first row gets top space, so MODE_ALL yields one bar above the list and
                // one below every row.
                outRect.top = if (position == 0) dividerHeight else margin
            }
            else -> {
            }
        }
    }

    /**
     * Example: view.left 0, view.right 360, view.bottom 100, dividerHeight 1, paddingLeft 16
     * (paddingRight defaults to it) gives a bar from (16,100) to (344,101).
     */
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        // A color of 0 is fully transparent, so nothing would show.
        if (dividerColor == 0) return
        if (parent.childCount == 0) return

        parent.let {
            for (index in 0 until it.childCount) {
                val view = it.getChildAt(index)
                var dividerLeft = view.left.toFloat() + paddingLeft  //开头间距
                var dividerRight = view.right.toFloat() - paddingRight  //结尾间距
                var dividerTop = view.bottom.toFloat()
                var dividerBottom = (view.bottom + dividerHeight).toFloat()

                when (mode) {
                    MODE_CENTER -> {
                        // Skips the last attached child, so no bar is drawn under it.
                        if (index != parent.childCount - 1) {
                            drawLine(c, dividerLeft, dividerTop, dividerRight, dividerBottom)
                            drawPadding(c, dividerTop, dividerLeft, dividerBottom, dividerRight, view)
                        }
                    }
                    MODE_BOTTOM -> {
                        drawLine(c, dividerLeft, dividerTop, dividerRight, dividerBottom)
                        drawPadding(c, dividerTop, dividerLeft, dividerBottom, dividerRight, view)
                    }
                    MODE_ALL -> {
                        // The first child's extra bar sits in the space reserved above it, ending
                        // at view.top.
                        if (index == 0) {
                            //第一条 top
                            dividerTop = (view.top - dividerHeight).toFloat()
                            dividerBottom = view.top.toFloat()
                            drawLine(c, dividerLeft, dividerTop, dividerRight, dividerBottom)
                            drawPadding(c, dividerTop, dividerLeft, dividerBottom, dividerRight, view)
                        }
                        //每行 bottom
                        dividerTop = view.bottom.toFloat()
                        dividerBottom = (view.bottom + dividerHeight).toFloat()
                        drawLine(c, dividerLeft, dividerTop, dividerRight, dividerBottom)
                        drawPadding(c, dividerTop, dividerLeft, dividerBottom, dividerRight, view)
                    }
                }
            }
        }
    }

    /**
     * Covers the inset areas beside the bar, from x 0 to dividerLeft and from dividerRight to the
     * view's right edge, with Color.TRANSPARENT; a side is skipped when its padding is 0.
     */
    private fun drawPadding(c: Canvas, dividerTop: Float, dividerLeft: Float, dividerBottom: Float, dividerRight: Float, view: View) {
        mPaint.color = Color.TRANSPARENT
        if (paddingLeft != 0) c.drawRect(0f, dividerTop, dividerLeft, dividerBottom, mPaint) //透明色画padding
        if (paddingRight != 0) c.drawRect(dividerRight, dividerTop, view.right.toFloat(), dividerBottom, mPaint)
    }

    /**
     * Resets dividerColor because drawPadding may have left the shared paint transparent.
     */
    private fun drawLine(c: Canvas, dividerLeft: Float, dividerTop: Float, dividerRight: Float, dividerBottom: Float) {
        mPaint.color = dividerColor
        c.drawRect(dividerLeft, dividerTop, dividerRight, dividerBottom, mPaint)
    }

}
