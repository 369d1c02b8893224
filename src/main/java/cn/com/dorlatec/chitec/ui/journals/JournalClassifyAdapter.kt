/*
 * Shows each first-level category by its name in the shared one-line row. The category's children
 * are not displayed by this adapter.
 */
package cn.com.dorlatec.chitec.ui.journals

import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.entity.AllCategory
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 期刊一级分类列表（弹窗中的一行文字）
 */
class JournalClassifyAdapter : BaseQuickAdapter<AllCategory, BaseViewHolder>(R.layout.item_journal_classify) {

    override fun convert(holder: BaseViewHolder, item: AllCategory) {
        holder.setText(R.id.tv_name, item.categoryName)
    }
}
