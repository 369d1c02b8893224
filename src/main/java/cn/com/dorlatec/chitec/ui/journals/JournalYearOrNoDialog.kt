/*
 * Shows a list of year or issue strings in a dialog placed near the top of the screen and reports
 * the tapped position. The caller sets the callback, the top offset and the data; the offset is
 * only read in onStart, so it must be set before the dialog starts. A tap passes its index to the
 * callback and dismisses the dialog.
 */
package cn.com.dorlatec.chitec.ui.journals

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.base.BaseDialogFragment
import cn.com.dorlatec.chitec.common.CommonCallback

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

import kotlinx.android.synthetic.main.dialog_journal_classify.*

/**
 * 期刊页面年份和期号
 */
class JournalYearOrNoDialog : BaseDialogFragment() {
    private var mCallback: CommonCallback<Int>? = null

    // Stays -1 unless setTopOffset is called, and is then used as the window's y.
    private var mTopOffset: Int = -1

    private var mTitleAdapter: JournalYearOrNoAdapter = JournalYearOrNoAdapter()

    fun setOnItemClickListener(callback: CommonCallback<Int>) {
        this.mCallback = callback
    }

    fun setTopOffset(topOffset: Int) {
        this.mTopOffset = topOffset
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        dialog?.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * 设置列表
     */
    fun setAdapterData(data: MutableList<String>) {
        mTitleAdapter.setNewData(data)
        mTitleAdapter.notifyDataSetChanged()
        // The listener is registered again on each call; tapping the third entry sends 2 to the
        // callback.
        mTitleAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                mTitleAdapter.notifyDataSetChanged()
                // With no callback set, a tap only dismisses the dialog.
                mCallback?.onCallback(position)
                dismiss()
            }

        })
    }

    override fun bindView(view: View) {

        view.apply {
            // The adapter exists from construction, so data passed to setAdapterData before this
            // point is shown once the adapter is attached.
            rvTitle.adapter = mTitleAdapter
        }

    }

    override fun onStart() {
        super.onStart()
        var layoutParams = dialog?.window?.attributes

        // With a top gravity, y is the distance from the top edge, e.g. 200 puts the dialog 200 px
        // down.
        layoutParams?.y = mTopOffset

        dialog?.window?.attributes = layoutParams
    }

    override fun isTransparent() = true

    override fun getLayoutResId() = R.layout.dialog_journal_classify

    /**
     * 显示在顶部
     */
    override fun getGravity() = Gravity.TOP

    override fun getHeightPercent() = 0.5f

    /**
     * 屏幕宽度96%
     */
    override fun getWidthPercent() = 0.96f
}
