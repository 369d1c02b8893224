/*
 * Binds each news item to a row with its title, its date and an optional image. Tapping a row
 * opens the news web page.
 */
package cn.com.dorlatec.chitec.ui.home

import android.view.View
import android.widget.ImageView
import androidx.core.view.isVisible
import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.entity.NewInfo
import cn.com.dorlatec.chitec.ext.onClick
import coil.load
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import org.jetbrains.anko.startActivity

/**
 * 首页新闻列表，行的样式和点击与 MoreNewsActivity 相同
 */
class HomeNewsAdapter : BaseQuickAdapter<NewInfo, BaseViewHolder>(R.layout.item_home_news) {

    override fun convert(holder: BaseViewHolder, item: NewInfo) {
        holder.setText(R.id.tv_title, item.title)
        holder.setText(R.id.tv_date, item.createTime)
        val ivImage: ImageView = holder.getView(R.id.iv_image)
        // The image is shown only for a non-null, non-empty URL. Otherwise it is hidden and given
        // the default picture, so a reused row does not keep the previous item's image.
        if (item.img != null && item.img != "") {
            ivImage.isVisible = true
            ivImage.load(item.img)
        } else {
            ivImage.isVisible = false
            ivImage.load(R.drawable.pic_default_news)
        }
        // The page URL is built from item.source. Each bind sets a new listener, which replaces
        // the one left by the row's previous item.
        holder.getView<View>(R.id.clItem).onClick {
            //查看详情
            context.startActivity<NewsWebViewActivity>(
                "title" to (item.title),
                "url" to "http://news.example/${item.source}"
            )
        }
    }
}
