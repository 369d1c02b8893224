package cn.com.dorlatec.chitec.base

import cn.com.dorlatec.base.base.BaseVMActivity
import cn.com.dorlatec.base.base.BaseViewModel
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView

abstract class BaseActivity<VM : BaseViewModel> : BaseVMActivity<VM>() {

    var loadingDialog: BasePopupView? = null

    /**
     * Each call closes the popup it kept before building a new one, so dismissLoadingDialog always
     * closes the only one showing.
     */
    override fun showLoadingDialog() {
        loadingDialog?.dismiss()
        loadingDialog = XPopup.Builder(this)
            .dismissOnBackPressed(false)
            .dismissOnTouchOutside(false)
            .asLoading()
            .show()
    }

    override fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
    }
}
