/*
 * A borderless, title-less dialog pinned to the top of the screen that lists second-level journal
 * categories. It is 96% of the screen wide and 25% high. The caller supplies the categories, an
 * optional tap callback and a vertical offset. A tap reports the row position to the callback and
 * closes the dialog.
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

class JournalSecondClassifyDialog : BaseDialogFragment() {
    private var mTitleAdapter = JournalSecondClassifyAdapter()


    /**
     * Stays -1 unless setTopOffset is called. It must be set before onStart runs to take effect.
     */
    private var mTopOffset = -1

    private var mCallback: CommonCallback<Int>? = null

    fun setOnItemClickListener(callback: CommonCallback<Int>) {
        mCallback = callback
    }

    fun setTopOffset(topOffset: Int) {
        mTopOffset = topOffset
    }

    override fun getLayoutResId() = R.layout.dialog_journal_classify

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * The adapter exists from construction, so data may be set before the view exists. bindView
     * attaches it later.
     */
    fun setAdapterData(data: List<AllCategory.Category>) {
        mTitleAdapter.setNewData(data.toMutableList())
        mTitleAdapter.notifyDataSetChanged()
        mTitleAdapter.setOnItemClickListener { _, _, position ->
            mTitleAdapter.notifyDataSetChanged();
            if (null != mCallback) {
                // Passes the adapter position, an index into the list given to setAdapterData, not
                // a category object.
                mCallback?.onCallback(position)
            }

            dismiss()
        }
    }

    override fun getWidthPercent() = 0.96f

    override fun getHeightPercent() = 0.25f

    override fun getGravity() = Gravity.TOP

    override fun isTransparent() = true

    override fun bindView(view: View) {
        val rvTitle = requireView().findViewById<RecyclerView>(R.id.rvTitle)

        rvTitle.adapter = mTitleAdapter
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        val params = window?.attributes
        // With TOP gravity, y is the distance from the top edge. This keeps the dialog below
        // whatever the caller measured.
        params?.y = mTopOffset
        dialog?.window?.attributes = params
    }
}
