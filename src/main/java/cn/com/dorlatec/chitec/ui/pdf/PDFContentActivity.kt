/*
 * Shows a PDF's table of contents as a list. The path and title arrive as intent extras, and the
 * title goes into the title bar. The contents are fetched as JSON through fileService, and its
 * category list is handed to BaseListActivity via setAdapterData. Each row then shows one
 * category's title through onInflateItemView.
 */
package cn.com.dorlatec.chitec.ui.pdf

import android.os.Bundle
import android.text.TextUtils
import cn.com.dorlatec.base.base.BaseViewModel
import cn.com.dorlatec.base.widget.RecyclerViewDivider
import cn.com.dorlatec.base.widget.TitleBar
import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.base.BaseListActivity
import cn.com.dorlatec.chitec.entity.Category
import cn.com.dorlatec.chitec.ext.requestPurely
import cn.com.dorlatec.chitec.ext.toastLong
import cn.com.dorlatec.chitec.network.fileService
import com.blankj.utilcode.util.BarUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PDFContentActivity : BaseListActivity<BaseViewModel, Category>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BarUtils.setStatusBarLightMode(this, true)

        // 0xFFEEEEEE is a Long literal in Kotlin because it exceeds Int.MAX_VALUE. toInt() keeps
        // the same 32 ARGB bits as a negative Int.
        recyclerView?.addItemDecoration(RecyclerViewDivider(RecyclerViewDivider.MODE_BOTTOM,0, 0xFFEEEEEE.toInt()))

        // The !! throws if either extra is missing, so callers must pass both "path" and "title".
        val path = intent.getStringExtra("path")!!
        var title = intent.getStringExtra("title")!!

        title = if (TextUtils.isEmpty(title)) "" else title
        findViewById<TitleBar>(R.id.titleBar).setTitleText(title)

        // The table of contents is served as JSON next to the PDF file
        requestPurely({
            // replace changes every "pdf" in the path, not only the extension: "docs/pdf/a.pdf"
            // becomes "docs/json/a.json".
            fileService.getPDFContent(path.replace("pdf", "json"))
        }, {
            // A null category list is shown as an empty list instead of failing.
            setAdapterData(it.category ?: emptyList())
        }, {
            // On failure, the error's msg is shown in a long toast and the list is left as it was.
            toastLong(it.msg)
        }, true)
    }

    override fun onInflateItemView(helper: BaseViewHolder, item: Category) {
        // Only the category title is bound; the row layout comes from getItemLayoutResId.
        helper.setText(R.id.tv_name, item.title)
    }

    override fun getItemLayoutResId() = R.layout.item_pdf_content

    override fun getLayoutResId() = R.layout.activity_pdf_content

}
