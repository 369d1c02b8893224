/*
 * A top-anchored dialog shows AllCategory items in a RecyclerView and reports the tapped row's
 * position to a caller-supplied callback before dismissing itself. The caller sets the callback
 * and top offset, then passes data through setAdapterData. The adapter is created with the dialog,
 * so setAdapterData fills the same instance that bindView attaches.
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

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

class JournalClassifyDialog : BaseDialogFragment() {

    /**
     * If this is unset, a tapped row still dismisses the dialog but nothing is reported.
     */
    private var mCallback: CommonCallback<Int>? = null

    fun setOnItemClickListener(callback: CommonCallback<Int>) {
        mCallback = callback
    }

    private var mTitleAdapter = JournalClassifyAdapter()

    override fun getLayoutResId(): Int = R.layout.dialog_journal_classify

    override fun getGravity(): Int = Gravity.TOP
    override fun getWidthPercent(): Float = 0.96f
    override fun getHeightPercent(): Float = 0.5f

    override fun isTransparent(): Boolean = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // This is requested before super inflates the content, so the dialog window has no title
        // bar.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Unless setTopOffset is called first, onStart writes this -1 into the window's y as it
     * stands.
     */
    private var mTopOffset: Int = -1

    fun setTopOffset(topOffset: Int) {
        mTopOffset = topOffset
    }

    override fun onStart() {
        super.onStart()
        // Shift the top-anchored dialog down by the configured offset
        val attributes = dialog?.window?.attributes
        attributes?.y = mTopOffset
        // Assigning the attributes back to the window is what applies the new y.
        dialog?.window?.attributes = attributes
    }

    override fun bindView(view: View) {
        val rvTitle: RecyclerView = requireView().findViewById(R.id.rvTitle)
        rvTitle.adapter = mTitleAdapter
    }

    fun setAdapterData(data: List<AllCategory>) {
        mTitleAdapter.setNewData(data.toMutableList())
        mTitleAdapter.notifyDataSetChanged()
        // Each call replaces the listener set by any earlier call.
        mTitleAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                mTitleAdapter.notifyDataSetChanged()
                // The position indexes the list last passed to setAdapterData, so tapping the
                // third row reports 2.
                mCallback?.onCallback(position)
                dismiss()
            }
        })

    }

}
