/*
 * Base activity for a list screen. onCreate sets the layout and finds the refresh layout and the
 * RecyclerView by fixed ids. It then gives them to a BaseListHelper, together with the subclass
 * settings and this activity as the refresh, load-more and item-inflate listener, and calls build.
 * The protected helpers below pass list data and load failures to that helper and work on its
 * adapter. Subclasses override onRefresh, onLoadMore and onInflateItemView, which do nothing here.
 */
package cn.com.dorlatec.chitec.base

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import cn.com.dorlatec.base.base.BaseViewModel
import cn.com.dorlatec.chitec.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout

abstract class BaseListActivity<VM : BaseViewModel, T> : BaseActivity<VM>(),
    BaseListHelper.OnRefreshListener, BaseListHelper.OnLoadMoreListener,
    BaseListHelper.OnInflateItemListener<T> {

    /**
     * Refresh and load-more stay off unless a subclass overrides these.
     */
    protected open fun isRefreshEnabled(): Boolean = false

    protected open fun isLoadMoreEnabled(): Boolean = false

    abstract fun getLayoutResId(): Int

    /**
     * -1 means no item layout is given.
     */
    @LayoutRes
    protected open fun getItemLayoutResId(): Int = -1

    protected open fun getAdapter(): BaseQuickAdapter<T, BaseViewHolder>? = null

    protected var smartRefreshLayout: SmartRefreshLayout? = null
    protected var recyclerView: RecyclerView? = null
    protected lateinit var baseListHelper: BaseListHelper<T>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResId())
        smartRefreshLayout = findViewById(R.id.smartRefreshLayout)
        // This id comes from the base library's resources; if the layout lacks it, the !! below
        // throws.
        recyclerView = findViewById(cn.com.dorlatec.base.R.id.recyclerView)
        // The open functions are called only here in onCreate and copied into the helper before
        // build().
        baseListHelper = BaseListHelper<T>(recyclerView!!).apply {
            mRefreshEnabled = isRefreshEnabled()
            mLoadMoreEnabled = isLoadMoreEnabled()
            mSmartRefreshLayout = smartRefreshLayout
            mOnRefreshListener = this@BaseListActivity
            mOnLoadMoreListener = this@BaseListActivity
            mOnInflateItemListener = this@BaseListActivity
            mItemLayoutResId = getItemLayoutResId()
            mAdapter = getAdapter()
        }.build()
    }

    override fun onRefresh() {

    }

    override fun onLoadMore() {

    }

    override fun onInflateItemView(helper: BaseViewHolder, item: T) {

    }

    @JvmOverloads
    protected fun setAdapterData(data: List<T>, total: Int = 0) {
        baseListHelper.setAdapterData(data, total)
    }

    protected fun setLoadMoreAdapterData(data: List<T>, pageSize: Int = 0) {
        baseListHelper.setLoadMoreAdapterData(data, pageSize)
    }

    fun onLoadFailed() {
        baseListHelper.onLoadFailed()
    }

    protected fun setOnItemClickListener(listener: OnItemClickListener) {
        // Throws if the helper's adapter is null when this is called.
        baseListHelper.mAdapter!!.setOnItemClickListener(listener)
    }

    protected fun setOnItemClickListener(block: (BaseQuickAdapter<T, BaseViewHolder>, View, Int) -> Unit) {
        // Wraps the lambda so it gets the helper's adapter, typed with T, instead of the adapter
        // argument the listener passes.
        baseListHelper.mAdapter!!.setOnItemClickListener { _, view, position ->
            block.invoke(
                baseListHelper.mAdapter!!,
                view,
                position
            )
        }
    }

    protected fun getItem(position: Int): T {
        // Throws if the adapter or the item at that position is null.
        return baseListHelper.mAdapter!!.getItem(position)!!
    }

    protected fun notifyDataSetChanged() {
        baseListHelper.mAdapter!!.notifyDataSetChanged()
    }
}
