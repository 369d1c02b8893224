// Stand-in for XPopup's com.lxj.xpopup.core.BasePopupView: only the members this app calls.
// This is not XPopup itself; it is a small replacement written for this build. The popup is an
// android.app.Dialog holding the content view of the subclass.
package com.lxj.xpopup.core

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window

abstract class BasePopupView(protected val context: Context) {
    internal var dismissOnBackPressed = true
    internal var dismissOnTouchOutside = true
    private var dialog: Dialog? = null

    protected abstract fun createContentView(): View

    fun show(): BasePopupView {
        if (dialog == null) {
            dialog = Dialog(context).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setContentView(createContentView())
                setCanceledOnTouchOutside(dismissOnTouchOutside)
                setCancelable(dismissOnBackPressed)
            }
        }
        dialog!!.show()
        return this
    }

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }
}
