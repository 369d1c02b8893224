/*
 * Shows a web page whose address and title come from the intent. It supplies the layout, the
 * container and the URL that BaseWebViewActivity asks for.
 */
package cn.com.dorlatec.chitec.ui.login

import android.os.Bundle
import android.view.ViewGroup
import cn.com.dorlatec.base.base.BaseViewModel
import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.base.BaseWebViewActivity
import kotlinx.android.synthetic.main.activity_simple_web_view.*

/**
 * 简单网页页面（用户服务协议、隐私政策）。extras: "title" 标题, "url" 地址
 */
class SimpleWebViewActivity : BaseWebViewActivity<BaseViewModel>() {

    override fun getLayoutResId() = R.layout.activity_simple_web_view

    override fun getAgentWebParent(): ViewGroup = webContainer

    // The URL is read from the intent on every access and is null when the extra is missing.
    override val url: String?
        get() = intent.getStringExtra("url")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing title leaves the title bar empty.
        titleBar.setTitle(intent.getStringExtra("title") ?: "")
    }
}
