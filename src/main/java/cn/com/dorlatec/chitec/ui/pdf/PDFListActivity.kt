/*
 * Shows one folder level of a remote document tree as a list and lets the user open sub-folders or
 * PDF files. The folder path arrives in the "title" intent extra. It is sent URL-encoded to
 * fileService.getPDFList, and the returned fileList fills the adapter. A folder tap starts a new
 * instance of this screen with a longer path. A file tap starts a viewer chosen by the stored
 * member level. onInflateItemView picks each row's icon, arrow and padding from the item type.
 */
package cn.com.dorlatec.chitec.ui.pdf

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import cn.com.dorlatec.base.base.BaseViewModel
import cn.com.dorlatec.base.widget.RecyclerViewDivider
import cn.com.dorlatec.base.widget.TitleBar
import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.base.BaseListActivity
import cn.com.dorlatec.chitec.cache.Local
import cn.com.dorlatec.chitec.entity.Menu
import cn.com.dorlatec.chitec.ext.requestPurely
import cn.com.dorlatec.chitec.ext.toastLong
import cn.com.dorlatec.chitec.network.fileService

import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest

import com.blankj.utilcode.util.BarUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import java.net.URLEncoder

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class PDFListActivity : BaseListActivity<BaseViewModel, Menu>() {
    /**
     * Holds the folder path. It serves as the screen title, as the list request key and as the
     * prefix for child folder paths.
     */
    lateinit var path: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BarUtils.setStatusBarLightMode(this, true)
        recyclerView?.addItemDecoration(RecyclerViewDivider(RecyclerViewDivider.MODE_BOTTOM, dividerColor = 0xFFEEEEEE.toInt()))
        // The "title" extra is required: `!!` throws if the starting screen leaves it out. Folder
        // taps always supply it.
        path = intent.getStringExtra("title")!!
        val titleBar = findViewById<TitleBar>(R.id.titleBar)
        titleBar.setTitleText(path)
        // On success the returned fileList replaces the adapter data; on failure the response
        // message is shown as a long toast.
        requestPurely({
            // URLEncoder encodes the whole path, separators included, so "Docs/A B" is sent as
            // "Docs%2FA+B".
            val encode = URLEncoder.encode(path, "UTF-8")
            fileService.getPDFList(encode)
        }, { setAdapterData(it.fileList) }, { toastLong(it.msg) }, true)
        setOnItemClickListener { adapter, view, position ->
            val item = adapter.data[position]
            when {
                "folder" == item.type -> {
                    // Each folder level pushes another instance onto the back stack, so Back
                    // returns to the parent level. For example, "Docs" plus the item "Manuals"
                    // becomes "Docs/Manuals".
                    startActivity<PDFListActivity>("title" to "${path}/${item.funcName}")
                }
                "file" == item.type -> {
                    // The stored member level picks the viewer: "01" opens PDFContentActivity and
                    // "02" opens PDFFileDisplayActivity. Any other value, null included, only
                    // shows a toast asking the user to log in again.
                    when (Local.memLvl) {
                        "01" -> {
                            val funcName = item.funcName
                            val phone = Local.phone
                            val login_date_time = Local.login_date_time
                            // The stored phone and last login time are appended to the file URL as
                            // query parameters, e.g.
                            // "x.pdf?member.mTelephone=…&member.lastLoginDate=…".
                            val absolutePath = "${item.absolutePath}?member.mTelephone=${phone}&member.lastLoginDate=${login_date_time}"
                            startActivity<PDFContentActivity>("path" to absolutePath, "title" to funcName)
                        }
                        "02" -> {
                            val funcName = item.funcName
                            val phone = Local.phone
                            val login_date_time = Local.login_date_time
                            val absolutePath = "${item.absolutePath}?member.mTelephone=${phone}&member.lastLoginDate=${login_date_time}"
                            startActivity<PDFFileDisplayActivity>("path" to absolutePath, "title" to funcName)
                        }
                        else -> toastLong("出错了，请重新登录")
                    }
                }
            }
        }
    }

    override fun onInflateItemView(helper: BaseViewHolder, item: Menu) {
        helper.setText(R.id.tv_name, item.funcName)
        // File rows always get the bundled PDF icon. Every other type loads its imgUrl through
        // Coil's shared image loader into the same view.
        if (item.type == "file") {
            val iconView = helper.getView<ImageView>(R.id.iv_icon)
            val imageLoader: ImageLoader = Coil.imageLoader(iconView.context)
            imageLoader.enqueue(ImageRequest.Builder(iconView.context).data(R.drawable.ic_pdf).target(iconView).build())
        } else {
            val iconView = helper.getView<ImageView>(R.id.iv_icon)
            val imageLoader: ImageLoader = Coil.imageLoader(iconView.context)
            imageLoader.enqueue(ImageRequest.Builder(iconView.context).data(item.imgUrl).target(iconView).build())
        }
        // Only folder rows show the arrow. Other rows hide it and give the name 16dp of right
        // padding instead.
        if (item.type == "folder") {
            helper.setGone(R.id.iv_arrow, false)
            helper.getView<TextView>(R.id.tv_name).setPadding(0, 0, 0, 0)
        } else {
            helper.setGone(R.id.iv_arrow, true)
            helper.getView<TextView>(R.id.tv_name).setPadding(0, 0, dip(16), 0)
        }
    }

    override fun getItemLayoutResId(): Int = R.layout.item_health_info

    override fun getLayoutResId(): Int = R.layout.activity_list
}
