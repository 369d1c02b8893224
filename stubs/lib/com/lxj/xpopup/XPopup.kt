// Stand-in for the XPopup library (com.lxj.xpopup.XPopup): only the members this app calls.
// This is not XPopup itself; it is a small replacement written for this build.
package com.lxj.xpopup

import android.content.Context
import com.lxj.xpopup.impl.LoadingPopupView

class XPopup {
    class Builder(private val context: Context) {
        private var dismissOnBackPressed = true
        private var dismissOnTouchOutside = true

        fun dismissOnBackPressed(value: Boolean): Builder {
            dismissOnBackPressed = value
            return this
        }

        fun dismissOnTouchOutside(value: Boolean): Builder {
            dismissOnTouchOutside = value
            return this
        }

        /** A loading popup (a spinning progress bar) with this builder's dismiss settings. */
        fun asLoading(): LoadingPopupView {
            val popup = LoadingPopupView(context)
            popup.dismissOnBackPressed = dismissOnBackPressed
            popup.dismissOnTouchOutside = dismissOnTouchOutside
            return popup
        }
    }
}
