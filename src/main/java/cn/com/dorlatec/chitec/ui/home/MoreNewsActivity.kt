/*
 * Shows a scrolling list of news items and opens a tapped item in NewsWebViewActivity. onCreate
 * asks HomeViewModel for news of type "0". On each success it replaces the contents of a held list
 * and hands that list to the base class's adapter. onInflateItemView then binds the title, date
 * and image for each row and wires the row click.
 */
package cn.com.dorlatec.chitec.ui.home

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.core.view.isVisible

import cn.com.dorlatec.base.widget.RecyclerViewDivider
import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.base.BaseListActivity
import cn.com.dorlatec.chitec.entity.NewInfo
import cn.com.dorlatec.chitec.ext.onClick

import coil.load

import com.blankj.utilcode.util.BarUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import org.jetbrains.anko.startActivity

class MoreNewsActivity : BaseListActivity<HomeViewModel, NewInfo>() {

    private var newList: java.util.ArrayList<NewInfo> = ArrayList()
    override fun getLayoutResId() = R.layout.activity_more_news

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BarUtils.setStatusBarLightMode(this, true)
        // The colour literal exceeds Int range, so Kotlin types it as Long and toInt() is
        // required.
        recyclerView?.addItemDecoration(RecyclerViewDivider(RecyclerViewDivider.MODE_BOTTOM, 0, 0xffeeeeee.toInt()))
        viewModel.getNews("0")

        viewModel.getNewsSuccess.observe(this, {
            // Clearing first makes the list mirror the latest response rather than accumulate
            // across deliveries.
            newList.clear()
            newList.addAll(it)
            setAdapterData(newList)
        })
    }


    override fun getItemLayoutResId() = R.layout.item_home_news

    override fun onInflateItemView(helper: BaseViewHolder, item: NewInfo) {
        helper.setText(R.id.tv_title, item.title)
        helper.setText(R.id.tv_date, item.createTime)
        var ivImage: ImageView = helper.getView(R.id.iv_image)
        // A null or empty img hides the image view, so rows without a picture collapse it.
        if (item.img != null && item.img != "") {
            ivImage.isVisible = true
            val img = item.img
            ivImage.load(img)
        } else {
            ivImage.isVisible = false
            ivImage.load(R.drawable.pic_default_news)
        }
        helper.getView<View>(R.id.clItem).onClick {
            //查看详情
            startActivity<NewsWebViewActivity>("title" to (item.title),
                "url" to "http://news.example/${item.source}")
        }
    }
}
