/*
 * Base fragment that inflates layoutId() and then, in onViewCreated, gets its ViewModel and links
 * showLoading to the dialog hooks. It then calls initView, createObserver and initData in that
 * order, so observers exist before data loading starts. lazyLoad runs on the first onResume only.
 */
package cn.com.dorlatec.base.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import cn.com.dorlatec.base.ext.getVmClazz

/**
 * 功能描述: 带ViewModel的Fragment基类
 */
abstract class BaseVMFragment<VM : BaseViewModel> : Fragment() {

    lateinit var mActivity: AppCompatActivity
    lateinit var viewModel: VM
    private var isFirstLoad: Boolean = true

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be an AppCompatActivity, otherwise this cast throws ClassCastException.
        mActivity = context as AppCompatActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(layoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViewModel()
        initView(savedInstanceState)
        createObserver()
        initData()
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this)[getVmClazz(this)]
        // Observing with viewLifecycleOwner ties the observer to the view, so it is removed when
        // the view is destroyed instead of piling up each time the view is recreated.
        viewModel.showLoading.observe(viewLifecycleOwner) {
            if (it) showLoadingDialog() else dismissLoadingDialog()
        }
    }

    /**
     * 加载布局
     */
    abstract fun layoutId(): Int

    /**
     * 此界面view创建后对界面的初始化
     */
    abstract fun initView(savedInstanceState: Bundle?)

    /**
     * 创建观察者
     */
    abstract fun createObserver()

    /**
     * 懒加载，首次onResume时调用
     */
    open fun lazyLoad() {}

    override fun onResume() {
        super.onResume()
        // The flag lives on the fragment, not the view, so recreating the view does not run
        // lazyLoad again.
        if (isFirstLoad) {
            lazyLoad()
            isFirstLoad = false
        }
    }

    /**
     * 加载数据
     */
    abstract fun initData()

    open fun showLoadingDialog() {}

    open fun dismissLoadingDialog() {}
}
