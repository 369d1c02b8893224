/*
 * Wraps a RecyclerView, and optionally a SmartRefreshLayout, in a paged list with pull-to-refresh
 * and load-more. Callers chain the setters and then call build(), which creates a one-layout
 * adapter if none was given and wires both callbacks; each callback moves mPageNo before it
 * notifies the caller's listener. The caller fetches the page in mPageNo, then passes the result
 * to setAdapterData or setLoadMoreAdapterData, or calls onLoadFailed to move the page back.
 */
package cn.com.dorlatec.chitec.base

import android.annotation.SuppressLint
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.com.dorlatec.base.widget.RecyclerViewDivider
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout

/**
 * 基类版本的recyclerview
 */
class BaseListHelper<T>(private val mRecyclerView: RecyclerView) {
    /**
     * -1 means no layout is set; build() throws if it is still -1 and no adapter was supplied.
     */
    var mItemLayoutResId = -1
    var mSmartRefreshLayout: SmartRefreshLayout? = null
    var mRefreshEnabled = false
    var mLoadMoreEnabled = false
    var mAdapter: BaseQuickAdapter<T, BaseViewHolder>? = null
    var mPageNo = 1
    /**
     * The page in effect before the last pull-to-refresh, which onLoadFailed restores if that
     * refresh fails.
     */
    private var mPageBeforeRefresh = 1
    var mOnRefreshListener: OnRefreshListener? = null
    var mOnLoadMoreListener: OnLoadMoreListener? = null
    var mOnInflateItemListener: OnInflateItemListener<T>? = null

    interface OnRefreshListener {
        fun onRefresh()
    }

    interface OnLoadMoreListener {
        fun onLoadMore()
    }

    interface OnInflateItemListener<T> {
        fun onInflateItemView(helper: BaseViewHolder, item: T)
    }

    /**
     * Reads the enable flags once, so changing them later has no effect until build() runs again;
     * the listeners are read when each callback fires, so they can be replaced at any time.
     */
    fun build(): BaseListHelper<T> {
        mRecyclerView.run {
            layoutManager = this.layoutManager ?: LinearLayoutManager(context)
            if (mAdapter == null) {
                if (mItemLayoutResId == -1) {
                    throw RuntimeException("Please set itemLayoutResId before build()")
                }
                // The generated adapter implements LoadMoreModule so that loadMoreModule exists;
                // each bound row goes to mOnInflateItemListener, and rows stay unfilled if that
                // listener is not set.
                mAdapter = object : BaseQuickAdapter<T, BaseViewHolder>(mItemLayoutResId),
                    LoadMoreModule {
                    override fun convert(holder: BaseViewHolder, item: T) {
                        mOnInflateItemListener?.onInflateItemView(holder, item)
                    }
                }
            }
            mSmartRefreshLayout?.run {
                // Refresh is only switched on here; when mRefreshEnabled is false, the layout's
                // own setting is left as it is.
                if (mRefreshEnabled) {
                    setEnableRefresh(true)
                    mSmartRefreshLayout?.setOnRefreshListener(object : com.scwang.smart.refresh.layout.listener.OnRefreshListener {
                        override fun onRefresh(refreshLayout: RefreshLayout) {
                            // The page is reset before the callback, so the listener requests page
                            // 1 and setAdapterData replaces the list instead of appending. The old
                            // page is kept for onLoadFailed.
                            mPageBeforeRefresh = mPageNo
                            mPageNo = 1
                            mOnRefreshListener?.onRefresh()
                        }
                    })
                }
            }
            if (mLoadMoreEnabled) {
                // Relies on the adapter providing a load-more module; the generated one does, but
                // a supplied adapter must too.
                mAdapter!!.loadMoreModule.setOnLoadMoreListener(object : com.chad.library.adapter.base.listener.OnLoadMoreListener {
                    override fun onLoadMore() {
                        // The page moves forward before the callback, e.g. 1 -> 2, so the listener
                        // fetches the next page.
                        mPageNo++
                        mOnLoadMoreListener?.onLoadMore()
                    }
                })
            }
            layoutManager = layoutManager ?: LinearLayoutManager(context)
            adapter = mAdapter
        }
        return this
    }

    /**
     * 追加一页数据，已加载条数达到 total 时结束加载更多
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setAdapterData(data: List<T>, total: Int = 0) {
        // On page 1 the refresh indicator stops with no delay and a copy of data replaces the
        // list; total is not used on this path.
        if (mPageNo == 1) {
            mSmartRefreshLayout?.finishRefresh(0)
            mAdapter?.setNewInstance(data.toMutableList())
        } else {
            mAdapter?.addData(data)
            // Load-more ends once the rows held reach total, e.g. 20 rows with total 20; with the
            // default total of 0, any appended page ends it.
            if (mAdapter?.data!!.size >= total) {
                mAdapter?.loadMoreModule?.loadMoreEnd(true)
            } else {
                mAdapter?.loadMoreModule?.loadMoreComplete()
            }
            // All rows are rebound only when the first decoration's mode is MODE_CENTER.
            if (mRecyclerView.itemDecorationCount != 0) {
                // The first decoration must be a RecyclerViewDivider, or this cast throws.
                if ((mRecyclerView.getItemDecorationAt(0) as RecyclerViewDivider).mode == RecyclerViewDivider.MODE_CENTER) {
                    mAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * 追加一页数据，本页条数不足 pageSize 时结束加载更多
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setLoadMoreAdapterData(data: List<T>, pageSize: Int = 0) {
        if (mPageNo == 1) {
            mSmartRefreshLayout?.finishRefresh(0)
            mAdapter?.setNewData(data.toMutableList())
            // A full first page, e.g. 10 rows with pageSize 10, leaves load-more open, and a
            // shorter one ends it; with the default pageSize of 0, every page counts as full.
            if (data.size >= pageSize) {
                mAdapter?.loadMoreModule?.loadMoreComplete()
            } else {
                mAdapter?.loadMoreModule?.loadMoreEnd(true)
            }
        } else {
            mAdapter?.addData(data)
            if (data.size >= pageSize) {
                mAdapter?.loadMoreModule?.loadMoreComplete()
            } else {
                mAdapter?.loadMoreModule?.loadMoreEnd(true)
            }
            if (mRecyclerView.itemDecorationCount != 0) {
                if ((mRecyclerView.getItemDecorationAt(0) as RecyclerViewDivider).mode == RecyclerViewDivider.MODE_CENTER) {
                    mAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    fun onLoadFailed() {
        // A failure during pull-to-refresh stops the refresh animation and puts the page back to
        // where it was before the refresh, since the old rows stay.
        if (mSmartRefreshLayout?.isRefreshing == true) {
            mSmartRefreshLayout?.finishRefresh(false)
            mPageNo = mPageBeforeRefresh
        } else if (mLoadMoreEnabled) {
            mAdapter?.loadMoreModule?.loadMoreFail()
            if (mPageNo != 1) {
                mPageNo--
            }
        }
    }

    /**
     * Each setter stores a value that build() reads and returns this for chaining.
     */
    fun setSmartRefreshLayout(smartRefreshLayout: SmartRefreshLayout): BaseListHelper<T> {
        mSmartRefreshLayout = smartRefreshLayout
        return this
    }

    fun setRefreshEnabled(refreshEnabled: Boolean): BaseListHelper<T> {
        mRefreshEnabled = refreshEnabled
        return this
    }

    fun setLoadMoreEnabled(loadMoreEnabled: Boolean): BaseListHelper<T> {
        mLoadMoreEnabled = loadMoreEnabled
        return this
    }

    fun setAdapter(adapter: BaseQuickAdapter<T, BaseViewHolder>): BaseListHelper<T> {
        mAdapter = adapter
        return this
    }

    fun setItemLayoutResId(itemLayoutResId: Int): BaseListHelper<T> {
        mItemLayoutResId = itemLayoutResId
        return this
    }

    fun setOnRefreshListener(onRefreshListener: OnRefreshListener): BaseListHelper<T> {
        mOnRefreshListener = onRefreshListener
        return this
    }

    fun setOnLoadMoreListener(onLoadMoreListener: OnLoadMoreListener): BaseListHelper<T> {
        mOnLoadMoreListener = onLoadMoreListener
        return this
    }

    fun setOnInflateItemListener(onInflateItemListener: OnInflateItemListener<T>): BaseListHelper<T> {
        mOnInflateItemListener = onInflateItemListener
        return this
    }
}
