// Stand-in for the AgentWeb library (com.just.agentweb): only the members this app calls.
// This is not AgentWeb itself; it is a small replacement written for this build. It puts a plain
// android.webkit.WebView into the given parent; the progress indicator is not drawn.
package com.just.agentweb

import android.app.Activity
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment

class AgentWeb private constructor(private val webView: WebView) {

    val webCreator: WebCreator? = WebCreator(webView)

    val webLifeCycle: WebLifeCycle = WebLifeCycle(webView)

    /** Back key: goes back in the page history when it can and reports the key as handled. */
    fun handleKeyEvent(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) return back()
        return false
    }

    /** Goes back one page; false when there is no page to go back to. */
    fun back(): Boolean {
        if (webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return false
    }

    /** Collects the settings of the chain with(..).setAgentWebParent(..)...createAgentWeb(). */
    class Builder internal constructor(private val activity: Activity) {
        private var parent: ViewGroup? = null
        private var layoutParams: ViewGroup.LayoutParams? = null
        private var webViewClient: android.webkit.WebViewClient? = null
        private var webChromeClient: android.webkit.WebChromeClient? = null

        fun setAgentWebParent(parent: ViewGroup, layoutParams: ViewGroup.LayoutParams): Builder {
            this.parent = parent
            this.layoutParams = layoutParams
            return this
        }

        /** The indicator colour and height (dp) are accepted; no indicator is drawn. */
        fun useDefaultIndicator(color: Int, heightDp: Int): Builder = this

        fun closeIndicator(): Builder = this

        fun setWebViewClient(client: WebViewClient?): Builder {
            webViewClient = client
            return this
        }

        fun setWebChromeClient(client: WebChromeClient?): Builder {
            webChromeClient = client
            return this
        }

        fun createAgentWeb(): PreAgentWeb {
            val webView = WebView(activity)
            webView.settings.javaScriptEnabled = true
            // Without a client of its own, links open inside this WebView.
            webView.webViewClient = webViewClient ?: android.webkit.WebViewClient()
            webChromeClient?.let { webView.webChromeClient = it }
            parent!!.addView(webView, layoutParams)
            return PreAgentWeb(AgentWeb(webView), webView)
        }
    }

    class PreAgentWeb internal constructor(private val agentWeb: AgentWeb, private val webView: WebView) {
        fun ready(): PreAgentWeb = this

        /** Loads [url] (nothing when null) and returns the AgentWeb. */
        fun go(url: String?): AgentWeb {
            if (url != null) webView.loadUrl(url)
            return agentWeb
        }
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity): Builder = Builder(activity)

        @JvmStatic
        fun with(fragment: Fragment): Builder = Builder(fragment.requireActivity())
    }
}

/** Gives access to the WebView AgentWeb created. */
class WebCreator internal constructor(val webView: WebView?)

/** Forwards the host's lifecycle to the WebView. */
class WebLifeCycle internal constructor(private val webView: WebView) {
    fun onPause() {
        webView.onPause()
    }

    fun onResume() {
        webView.onResume()
    }

    fun onDestroy() {
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.destroy()
    }
}
