/*
 * Binds video journal entries to the shared journal row with a cover, a title and a publish date.
 * The cover's file name is passed to the click handler.
 */
package cn.com.dorlatec.chitec.ui.journals

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.entity.PeriodicalInfo
import cn.com.dorlatec.chitec.ext.onClick
import coil.load
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 期刊视频列表：封面、标题和发表时间，点击在网页中播放
 */
class JournalVideoAdapter : BaseQuickAdapter<PeriodicalInfo, BaseViewHolder>(R.layout.item_journal) {

    override fun convert(holder: BaseViewHolder, item: PeriodicalInfo) {
        // These views are set visible on every bind, because JournalBookAdapter hides the same
        // views in the shared layout.
        holder.getView<TextView>(R.id.tv_play_count).visibility = View.VISIBLE
        holder.getView<ImageView>(R.id.iv_image).visibility = View.VISIBLE
        // The text after the last '/', or the whole path when it has none.
        val imageName = item.imgPath.substring(item.imgPath.lastIndexOf("/") + 1)
        holder.setText(R.id.tv_title, item.fileName)
        // In this adapter the play-count text view holds the publish date.
        holder.setText(R.id.tv_play_count, item.publishDate)
        holder.getView<ImageView>(R.id.iv_image).load(item.imgPath)
        // The handler receives only the last path segment, so "img/a/c.jpg" gives "c.jpg", while
        // the cover above is loaded from the full path.
        holder.getView<ConstraintLayout>(R.id.clItem).onClick(JournalVideoItemClickListener(imageName, this, holder, item))
    }
}
