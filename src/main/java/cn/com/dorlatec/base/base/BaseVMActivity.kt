/*
 * Base activity that creates its ViewModel, of the class that getVmClazz returns, whenever content
 * is set. It forwards the ViewModel's showLoading flag to show and dismiss hooks that subclasses
 * can override.
 */
package cn.com.dorlatec.base.base

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import cn.com.dorlatec.base.ext.getVmClazz

/**
 * 功能描述: 带ViewModel的基类
 */
abstract class BaseVMActivity<VM : BaseViewModel> : AppCompatActivity() {

    /**
     * This is only set once setContentView has run, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: VM

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        initViewModel()
    }

    override fun setContentView(view: View?) {
        super.setContentView(view)
        initViewModel()
    }

    protected fun initViewModel() {
        viewModel = ViewModelProvider(this)[getVmClazz(this)]
        viewModel.showLoading.observe(this) {
            if (it) showLoadingDialog() else dismissLoadingDialog()
        }
    }

    open fun showLoadingDialog() {}

    open fun dismissLoadingDialog() {}

}
