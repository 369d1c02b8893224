/*
 * A base activity that shows a web page in AgentWeb. onCreate sets the subclass's layout and then
 * builds AgentWeb inside getAgentWebParent(), using a blue progress bar, the subclass's web client
 * and url, and a chrome client that passes page titles to onReceivedTitle. Key, pause, resume and
 * destroy events go to AgentWeb first.
 */
package cn.com.dorlatec.chitec.base

import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.WebView
import cn.com.dorlatec.base.base.BaseViewModel
import com.just.agentweb.AgentWeb
import com.just.agentweb.WebChromeClient
import com.just.agentweb.WebViewClient

abstract class BaseWebViewActivity<VM : BaseViewModel> : BaseActivity<VM>() {

    /**
     * 父View，基类提供获取方法，子类提供具体实现
     */
    abstract fun getAgentWebParent(): ViewGroup

    /**
     *  基类提供获取方法，子类提供具体实现
     */
    abstract fun getLayoutResId(): Int
    protected var agentWeb: AgentWeb? = null
    protected var webView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResId())
        buildAgentWeb()
    }

    protected open fun buildAgentWeb() {
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(getAgentWebParent(), ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(Color.BLUE, 2)
                .setWebViewClient(webViewClient)
                .setWebChromeClient(webChromeClient)
                .createAgentWeb()
                .ready()
                .go(url)
        // This stays null until buildAgentWeb has run.
        webView = agentWeb?.webCreator?.webView
    }

    protected open val webViewClient: WebViewClient?
        get() = null

    /**
     * 要加载的地址，子类覆写提供
     */
    protected open val url: String?
        get() = null

    private val webChromeClient: WebChromeClient
        get() = object : WebChromeClient() {
            public override fun onReceivedTitle(view: WebView, title: String) {
                this@BaseWebViewActivity.onReceivedTitle(title)
            }
        }

    protected open fun onReceivedTitle(title: String) {}
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // AgentWeb gets the first chance to consume the key, and only keys it does not handle
        // reach the activity; the !! needs buildAgentWeb to have run.
        return if (agentWeb?.handleKeyEvent(keyCode, event)!!) {
            true
        } else super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        // AgentWeb's web lifecycle is paused before the activity's own onPause runs; onResume and
        // onDestroy below keep the same order.
        agentWeb?.webLifeCycle?.onPause()
        super.onPause()
    }

    override fun onResume() {
        agentWeb?.webLifeCycle?.onResume()
        super.onResume()
    }

    override fun onDestroy() {
        agentWeb?.webLifeCycle?.onDestroy()
        super.onDestroy()
    }
}
