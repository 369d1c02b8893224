package cn.com.dorlatec.chitec.base

import cn.com.dorlatec.base.base.BaseVMActivity
import cn.com.dorlatec.base.base.BaseViewModel
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView

abstract class BaseActivity<VM : BaseViewModel> : BaseVMActivity<VM>() {

    var loadingDialog: BasePopupView? = null

    /**
     * Each call builds a new popup and keeps only the latest, so dismissLoadingDialog closes only
     * that one.
     */
    override fun showLoadingDialog() {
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
