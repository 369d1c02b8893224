/*
 * One reply in the suggestion list. Its fixed item type 1 separates it from the user's own
 * suggestions, which report 0.
 */
package cn.com.dorlatec.chitec.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 建议交流列表中的回复（itemType 1）
 */
data class SuggestionInteractOtherItem(
    val answerContent: String,
    val answerPersId: String,
    val answerPersName: String,
    val createTime: String,
    val id: String,
    val suggestionId: String
) : MultiItemEntity {
    override val itemType: Int
        get() = 1
}
