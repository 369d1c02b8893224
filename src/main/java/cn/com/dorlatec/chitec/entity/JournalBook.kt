/*
 * Immutable record of two strings and an Int; count is text.
 */
package cn.com.dorlatec.chitec.entity

data class JournalBook(
    val title: String,
    val count: String,
    val picResId: Int
)
