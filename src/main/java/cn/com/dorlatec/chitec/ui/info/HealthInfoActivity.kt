/*
 * Fetches a menu from the file service and shows one row per entry, with its name and an icon
 * loaded from the entry's image URL. onCreate styles the screen and starts the request. On success
 * the adapter is filled from the response's fileList, and on failure the error message is shown as
 * a long toast. Tapping a row opens PDFListActivity with that entry's funcName as the "title"
 * extra.
 */
package cn.com.dorlatec.chitec.ui.info

import android.os.Bundle
import android.widget.ImageView

import cn.com.dorlatec.base.base.BaseViewModel
import cn.com.dorlatec.base.widget.RecyclerViewDivider
import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.base.BaseListActivity
import cn.com.dorlatec.chitec.entity.Menu
import cn.com.dorlatec.chitec.ext.requestPurely
import cn.com.dorlatec.chitec.ext.toastLong
import cn.com.dorlatec.chitec.network.fileService
import cn.com.dorlatec.chitec.ui.pdf.PDFListActivity

import coil.load

import com.blankj.utilcode.util.BarUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import org.jetbrains.anko.startActivity

class HealthInfoActivity : BaseListActivity<BaseViewModel, Menu>() {

    override fun getLayoutResId() = R.layout.activity_health_info

    override fun getItemLayoutResId() = R.layout.item_health_info

    override fun onInflateItemView(helper: BaseViewHolder, item: Menu) {
        // setText returns the same holder, so the icon lookup and Coil's image load chain onto the
        // row just bound.
        helper.setText(R.id.tv_name, item.funcName)
            .getView<ImageView>(R.id.iv_icon)
            .load(item.imgUrl)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BarUtils.setStatusBarLightMode(this, true)
        // 0xFFEEEEEE is an opaque ARGB colour. As a literal it exceeds Int.MAX_VALUE, so Kotlin
        // types it as Long, and toInt keeps the same 32 bits as a negative Int.
        recyclerView?.addItemDecoration(RecyclerViewDivider(RecyclerViewDivider.MODE_BOTTOM, dividerColor = 0xFFEEEEEE.toInt()))
        requestPurely(
            {
                fileService.getComplexMenu()
            },
            { data ->
                setAdapterData(data.fileList)
            },
            {
                toastLong(it.msg)
            },
            true
        )
        // The listener reads funcName from whichever item is in the adapter at the tapped
        // position, so it works whether or not the request has finished.
        setOnItemClickListener { adapter, _, position ->
            startActivity<PDFListActivity>("title" to adapter.getItem(position).funcName)
        }
    }
}
