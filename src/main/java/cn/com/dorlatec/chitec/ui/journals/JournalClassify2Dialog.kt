/*
 * Top-anchored dialog that lists categories and reports the clicked position to a callback
 * supplied by the caller, then closes itself. Callers set the callback and the top offset and fill
 * the list through setAdapterData. onStart applies the offset as the window's y position.
 */
package cn.com.dorlatec.chitec.ui.journals

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.recyclerview.widget.RecyclerView
import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.base.BaseDialogFragment
import cn.com.dorlatec.chitec.common.CommonCallback
import cn.com.dorlatec.chitec.entity.AllCategory

class JournalClassify2Dialog: BaseDialogFragment() {
    private var mCallback: CommonCallback<Int>? = null
    /**
     * Stays -1 until setTopOffset is called; it is read only in onStart, so it must be set before
     * the dialog starts to take effect.
     */
    private var mTopOffset = -1

    private var mTitleAdapter = JournalClassify2Adapter()

    fun setOnItemClickListener(callback: CommonCallback<Int>) {
        this.mCallback = callback
    }

    fun setTopOffset(offset: Int) {
        this.mTopOffset = offset
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The no-title feature is requested before the base class builds the view.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    fun setAdapterData(list: List<AllCategory.Category>) {
        mTitleAdapter.setNewData(list.toMutableList())
        mTitleAdapter.notifyDataSetChanged()
        // With no callback set, a click only dismisses the dialog.
        mTitleAdapter.setOnItemClickListener { _, _, position ->
            mTitleAdapter.notifyDataSetChanged()
            mCallback?.onCallback(position)
            dismiss()
        }
    }

    override fun getLayoutResId() = R.layout.dialog_journal_classify

    override fun bindView(view: View) {
        val rvTitle = requireView().findViewById<RecyclerView>(R.id.rvTitle)
        rvTitle.adapter = mTitleAdapter
    }

    override fun getWidthPercent() = 0.96f

    override fun getHeightPercent() = 0.25f

    override fun getGravity() = Gravity.TOP

    override fun isTransparent() = true

    override fun onStart() {
        super.onStart()
        val params = dialog?.window?.attributes
        params?.y = mTopOffset
        dialog?.window?.attributes = params
    }
}
