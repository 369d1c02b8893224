/*
 * Binds PDF journal entries to the shared journal row, hiding the play count and the cover so that
 * only the file name shows.
 */
package cn.com.dorlatec.chitec.ui.journals

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.entity.PeriodicalInfo
import cn.com.dorlatec.chitec.ext.onClick
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 期刊（PDF）列表：只显示标题，点击打开 PDF
 */
class JournalBookAdapter : BaseQuickAdapter<PeriodicalInfo, BaseViewHolder>(R.layout.item_journal) {

    override fun convert(holder: BaseViewHolder, item: PeriodicalInfo) {
        // JournalVideoAdapter uses the same item_journal layout with these two views shown; here
        // both are hidden on every bind.
        holder.getView<TextView>(R.id.tv_play_count).visibility = View.GONE
        holder.getView<ImageView>(R.id.iv_image).visibility = View.GONE
        // The text after the last '/', or the whole path when it has none.
        val imageName: String? = item.imgPath.substring(item.imgPath.lastIndexOf("/") + 1)
        holder.setText(R.id.tv_title, item.fileName)
        // The click handler receives the file name cut from the cover path together with the item,
        // so the PDF screen can be given both.
        holder.getView<ConstraintLayout>(R.id.clItem).onClick(JournalBookItemClickListener(imageName, this, holder, item))
    }
}
