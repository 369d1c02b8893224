/*
 * Displays a web page whose URL and title arrive as intent extras, and keeps link navigation
 * inside the same WebView. onCreate sets up the title bar and WebView settings, then loads the URL
 * if one is present. It installs clients that reroute link taps and cancel loads on certificate
 * errors, and it observes a save result from MineViewModel. The back key walks the WebView history
 * before leaving the screen.
 */
package cn.com.dorlatec.chitec.ui.home

import android.annotation.SuppressLint
import android.net.http.SslError
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.base.BaseActivity
import cn.com.dorlatec.chitec.ui.mine.MineViewModel

import kotlinx.android.synthetic.main.activity_web_view.*

class NewsWebViewActivity : BaseActivity<MineViewModel>() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        var title = intent.getStringExtra("title")
        val url = intent.getStringExtra("url")
        // TextUtils.isEmpty treats null as empty, so title is non-null by the time of the !!
        // below.
        if(TextUtils.isEmpty(title)){
            title = ""
        }
        titleBar.setTitle(title!!)
        titleBar.rightTextView!!.visibility = View.GONE
        web_show.settings.javaScriptEnabled = true
        web_show.settings.allowFileAccess = false
        web_show.settings.useWideViewPort = true
        web_show.settings.loadWithOverviewMode = true
        web_show.settings.builtInZoomControls = true
        web_show.settings.setSupportZoom(true)
        // Without a url extra nothing is loaded and the page stays blank.
        if (url != null) {
            web_show.loadUrl(url)
        }

        web_show.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // The URL is upper-cased so that a link such as "photo.Jpeg" still matches the
                // suffix check. Because true is returned in every case, the WebView never handles
                // the link itself; non-image links are reloaded here in this view.
                if (url.toUpperCase().endsWith("JPG") || url.toUpperCase().endsWith("PNG") || url.toUpperCase().endsWith("JPEG")) {
                    // image links are not opened
                } else {
                    view.loadUrl(url)
                }
                return true
            }

            // reject pages with invalid certificates
            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                handler.cancel()
            }
        }
        web_show.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {}
        }

        // On a successful save, a short toast is shown and the title bar's right text is changed.
        viewModel.saveCollectionsSuccess.observe(this, {
            val toast = Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT)
            toast.show()
            titleBar.rightText = "已收藏"
        })

    }

    // 设置回退
// 覆盖Activity类的onKeyDown(int keyCode, KeyEvent event)方法
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back press is consumed only when the WebView has history to return to; otherwise the
        // default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && web_show.canGoBack()) {
            web_show.goBack() //goBack()表示返回webView的上一页面
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
