/*
 * Abstract base for list screens: when the view is created it gets the ViewModel, links its
 * showLoading flag to the loading dialog, finds the refresh layout and recycler view, and
 * configures a BaseListHelper from the subclass hooks. Only after the helper is built do initView,
 * createObserver and initData run, in that order, so those can use the helper and its adapter. The
 * fragment is the helper's refresh, load-more and item-inflate listener, and its default handlers
 * do nothing.
 */
package cn.com.dorlatec.chitec.base

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import cn.com.dorlatec.base.base.BaseViewModel
import cn.com.dorlatec.base.ext.getVmClazz
import cn.com.dorlatec.chitec.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 列表页
 * */
abstract class BaseListFragment<VM : BaseViewModel, T> : BaseFragment<VM>(), BaseListHelper.OnRefreshListener,
    BaseListHelper.OnLoadMoreListener, BaseListHelper.OnInflateItemListener<T> {

    /**
     * Assigned in onViewCreated, so any call that reaches it earlier throws.
     */
    protected lateinit var baseListHelper: BaseListHelper<T>
    protected var smartRefreshLayout: SmartRefreshLayout? = null
    protected var recyclerView: RecyclerView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this).get(getVmClazz<VM>(this)).apply {
            // Observed with viewLifecycleOwner, so the dialog callbacks stop when the view is
            // destroyed.
            showLoading.observe(viewLifecycleOwner, Observer {
                if (it) {
                    showLoadingDialog()
                } else {
                    dismissLoadingDialog()
                }
            })
        }
        smartRefreshLayout = view.findViewById(R.id.smartRefreshLayout)
        // This id comes from the base module's R, unlike the app R above; without this view the !!
        // below throws.
        recyclerView = view.findViewById<RecyclerView>(cn.com.dorlatec.base.R.id.recyclerView)
        baseListHelper = BaseListHelper<T>(recyclerView!!).apply {
            // These hooks are read once, here, before initView runs, so overrides cannot rely on
            // state set in initView.
            mRefreshEnabled = isRefreshEnabled()
            mLoadMoreEnabled = isLoadMoreEnabled()
            mSmartRefreshLayout = smartRefreshLayout
            mOnRefreshListener = this@BaseListFragment
            mOnLoadMoreListener = this@BaseListFragment
            mOnInflateItemListener = this@BaseListFragment
            mItemLayoutResId = getItemLayoutResId()
            mAdapter = getAdapter()
        }.build()
        initView(savedInstanceState)
        createObserver()
        initData()
    }

    /**
     * 设置数据
     * */
    @JvmOverloads
    protected fun setAdapterData(data: MutableList<out T>, total: Int = 0) {
        baseListHelper.setAdapterData(data, total)
    }

    override fun onRefresh() {
    }

    override fun onLoadMore() {
    }

    fun onLoadFailed(){
        baseListHelper.onLoadFailed()
    }

    override fun onInflateItemView(helper: BaseViewHolder, item: T) {

    }

    protected fun setOnItemClickListener(listener: OnItemClickListener) {
        // Throws if the helper's adapter is still null after build.
        baseListHelper.mAdapter!!.setOnItemClickListener(listener)
    }

    protected fun setOnItemClickListener(block: (adapter: BaseQuickAdapter<T, BaseViewHolder>, view: View, position: Int) -> Unit) {
        // Wraps the listener so block gets the typed adapter, not the one the callback passes.
        baseListHelper.mAdapter!!.setOnItemClickListener { _, view: View, position: Int ->
            block.invoke(
                baseListHelper.mAdapter!!, view, position
            )
        }
    }

    protected fun getItem(position: Int): T {
        // Throws if the adapter returns null for this position.
        return baseListHelper.mAdapter!!.getItem(position)!!
    }

    protected fun notifyDataSetChanged() {
        baseListHelper.mAdapter!!.notifyDataSetChanged()
    }

    /**
     * By default there is no adapter, the layout id is -1, and refresh and load-more are off.
     */
    protected open fun getAdapter(): BaseQuickAdapter<T, BaseViewHolder>? {
        return null
    }

    protected open fun getItemLayoutResId(): Int {
        return -1
    }

    protected open fun isLoadMoreEnabled(): Boolean {
        return false
    }

    protected open fun isRefreshEnabled(): Boolean {
        return false
    }
}
