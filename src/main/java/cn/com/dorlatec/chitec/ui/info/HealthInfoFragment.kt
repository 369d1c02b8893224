/*
 * Lists entries from getPDFList in a two-column grid. It reuses the activity's screen layout but
 * uses its own grid item layout. initView builds the grid, requests the list for one fixed path,
 * fills the adapter with a mutable copy of fileList, and toasts any error message. Tapping an item
 * opens PDFListActivity with a title made from that fixed path, a slash and the item's funcName.
 * initData and createObserver do nothing, so all loading happens in initView.
 */
package cn.com.dorlatec.chitec.ui.info

import android.os.Bundle
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager

import cn.com.dorlatec.base.base.BaseViewModel
import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.base.BaseListFragment
import cn.com.dorlatec.chitec.entity.Menu
import cn.com.dorlatec.chitec.ext.requestPurely
import cn.com.dorlatec.chitec.ext.toastLong
import cn.com.dorlatec.chitec.network.fileService
import cn.com.dorlatec.chitec.ui.pdf.PDFListActivity

import coil.load

import com.chad.library.adapter.base.viewholder.BaseViewHolder

import java.net.URLEncoder

import org.jetbrains.anko.startActivity

class HealthInfoFragment : BaseListFragment<BaseViewModel, Menu>() {

    override fun layoutId() = R.layout.activity_health_info

    override fun initView(savedInstanceState: Bundle?) {
        // The span count is 2, so items fill left then right. Each row holds two items, and an odd
        // total leaves the last cell of the final row empty.
        recyclerView?.layoutManager = GridLayoutManager(requireActivity(), 2)
        requestPurely(
            {
                // URLEncoder applies form encoding. Each non-ASCII character becomes its UTF-8
                // bytes written as %XX escapes, so the service receives an ASCII-only path.
                val defaultpath = URLEncoder.encode("统计资料", "UTF-8")
                fileService.getPDFList(defaultpath)
            },
            { data ->
                setAdapterData(data.fileList.toMutableList())
            },
            {
                toastLong(it.msg)
            },
            true
        )
        // The title extra is built unencoded as "segment/funcName". The activity passes funcName
        // alone.
        setOnItemClickListener { adapter, _, position ->
            requireActivity().startActivity<PDFListActivity>(
                "title" to "统计资料/" + adapter.getItem(position).funcName
            )
        }
    }

    override fun initData() {
    }

    override fun createObserver() {
    }

    override fun getItemLayoutResId() = R.layout.item_grid_health_info

    override fun onInflateItemView(helper: BaseViewHolder, item: Menu) {
        helper.setText(R.id.tv_name, item.funcName)
            .getView<ImageView>(R.id.iv_icon)
            .load(item.imgUrl)
    }
}
