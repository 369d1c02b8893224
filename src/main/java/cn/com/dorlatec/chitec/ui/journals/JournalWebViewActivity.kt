/*
 * Shows the page whose url arrives in the intent inside a WebView and lets the member collect it
 * via MineViewModel. onCreate reads the extras, configures the WebView, then wires the title bar's
 * right text to saveCollections and asks getIsCollect for the current state. Both LiveData
 * observers write that right text, so the label itself is the collected state that the click
 * handler checks. The back key walks the WebView history before leaving the activity.
 */
package cn.com.dorlatec.chitec.ui.journals

import android.net.http.SslError
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.lifecycle.Observer

import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.base.BaseActivity
import cn.com.dorlatec.chitec.cache.Local
import cn.com.dorlatec.chitec.ui.mine.MineViewModel
import cn.com.dorlatec.chitec.util.DateUtil

import kotlinx.android.synthetic.main.activity_web_view.*

class JournalWebViewActivity : BaseActivity<MineViewModel>() {
    private var collectId: String = ""

    private var collectTitle: String = ""

    private var collectType: String = ""

    private var createUserId: String = ""

    private var createUserName: String = ""

    private var imageName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        var title = intent.getStringExtra("title")
        val url = intent.getStringExtra("url")
        // The !! makes a missing extra throw here; only title, url and imageName may be absent.
        collectId = intent.getStringExtra("collectId")!!
        collectTitle = intent.getStringExtra("collectTitle")!!
        collectType = intent.getStringExtra("collectType")!!
        createUserId = intent.getStringExtra("createUserId")!!
        createUserName = intent.getStringExtra("createUserName")!!
        if (intent.getStringExtra("imageName") != null) {
            imageName = intent.getStringExtra("imageName")!!
        }
        // A null or empty title becomes "", so the !! when setting the title bar cannot throw.
        if (TextUtils.isEmpty(title)) title = ""
        titleBar.apply {
            setTitle(title!!)
        }
        web_show!!.apply {
            settings.javaScriptEnabled = true//支持js
            settings.allowFileAccess = true
            settings.useWideViewPort = true
            settings.loadWithOverviewMode = true
            //自适应屏幕
            settings.builtInZoomControls = true
            settings.setSupportZoom(true)
            // Without a url nothing is loaded and the WebView stays blank.
            if (url != null) {
                loadUrl(url)
            }
            //设置WebViewClient对象
            webViewClient = object : WebViewClient() {
                // Always returns true, so every navigation goes through this method. Upper-casing
                // makes the suffix check case-insensitive: "a.Jpeg" ends with "JPEG" and is
                // ignored, while other urls are loaded into this same view.
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    val upperCaseUrl = url.toUpperCase()
                    if (upperCaseUrl.endsWith("JPG")
                            || upperCaseUrl.endsWith("PNG")
                            || upperCaseUrl.endsWith("JPEG")
                    ) {
                    } else { //否则正常加载Web网页视图
                        view.loadUrl(url)
                    }
                    return true
                }

                override fun onReceivedSslError(
                    view: WebView,
                    handler: SslErrorHandler,
                    error: SslError
                ) {
                    // Cancelling means a page with a certificate error is not loaded.
                    handler.cancel()
                }
            }
            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {

                }
            }
        }
        //收藏
        titleBar.onRightTextClick {
            // Only the label "收藏" triggers a save; once either observer sets "已收藏", taps do
            // nothing.
            if (titleBar.rightText == "收藏") {
                val DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss"
                viewModel.saveCollections(
                    collectId,
                    DateUtil.getNowDateTime(DATETIME_PATTERN),
                    collectTitle,
                    collectType,
                    Local.memberId,
                    Local.name,
                    Local.phone,
                    createUserId,
                    createUserName,
                    imageName
                )
            }
        }

        // The answer for this collectId and member arrives in the getIsCollectSuccess observer
        // below, which sets the initial label.
        viewModel.getIsCollect(collectId, Local.memberId)

        viewModel.saveCollectionsSuccess.observe(this, Observer {
            val toast = Toast.makeText(this@JournalWebViewActivity, "收藏成功", Toast.LENGTH_SHORT)
            toast.show()
            titleBar.rightText = "已收藏"
        })

        viewModel.getIsCollectSuccess.observe(this, Observer {
            // Any value other than "1", including null, shows the uncollected label.
            if (it.iscollection != null && it.iscollection == "1") {
                titleBar.rightText = "已收藏"
            } else {
                titleBar.rightText = "收藏"
            }
        })
    }

    /**
     * 设置回退
     * 覆盖Activity类的onKeyDown(keyCode,event)方法
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returns true when the WebView went back, which keeps the activity open; otherwise
        // default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && web_show!!.canGoBack()) { //表示按返回键时的操作
            web_show!!.goBack() //后退
            return true //已处理
        }
        return super.onKeyDown(keyCode, event)

    }
}
