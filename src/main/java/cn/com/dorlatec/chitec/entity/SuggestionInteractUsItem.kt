/*
 * One of the user's own suggestions, with its answer and status. Its fixed item type 0 separates
 * it from replies, which report 1 in the same list.
 */
package cn.com.dorlatec.chitec.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 建议交流列表中用户自己的建议（itemType 0）
 */
data class SuggestionInteractUsItem(
    val answerContent: String,
    val answerDate: String,
    val askDate: String,
    val id: String,
    val personId: String,
    val personName: String,
    val suggestionContent: String,
    val suggestionTitle: String,
    val status: String
) : MultiItemEntity {
    override val itemType: Int
        get() = 0
}
