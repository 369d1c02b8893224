package cn.com.dorlatec.chitec.base

import cn.com.dorlatec.base.base.BaseVMFragment
import cn.com.dorlatec.base.base.BaseViewModel
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView

abstract class BaseFragment<VM : BaseViewModel> : BaseVMFragment<VM>() {

    var loadingDialog: BasePopupView? = null

    override fun showLoadingDialog() {
        // requireActivity throws if the fragment is detached; each call closes and replaces the
        // stored popup.
        loadingDialog?.dismiss()
        loadingDialog = XPopup.Builder(requireActivity())
            .dismissOnBackPressed(false)
            .dismissOnTouchOutside(false)
            .asLoading()
            .show()
    }

    override fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
    }
}
