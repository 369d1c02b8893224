/*
 * Shows each year or issue string unchanged in the one-line row shared with the category lists.
 */
package cn.com.dorlatec.chitec.ui.journals

import cn.com.dorlatec.chitec.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 期刊年份或刊期列表（弹窗中的一行文字）
 */
class JournalYearOrNoAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_journal_classify) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_name, item)
    }
}
