// Stand-in for XPopup's com.lxj.xpopup.impl.LoadingPopupView (not the real library): a popup
// showing an indeterminate progress bar.
package com.lxj.xpopup.impl

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import com.lxj.xpopup.core.BasePopupView

class LoadingPopupView(context: Context) : BasePopupView(context) {
    override fun createContentView(): View {
        val padding = (24 * context.resources.displayMetrics.density).toInt()
        return ProgressBar(context).apply {
            isIndeterminate = true
            setPadding(padding, padding, padding, padding)
        }
    }
}
