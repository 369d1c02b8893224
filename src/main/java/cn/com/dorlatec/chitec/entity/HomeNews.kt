/*
 * Immutable record of two strings and an Int, compared field by field.
 */
package cn.com.dorlatec.chitec.entity

data class HomeNews(
    val title: String,
    val date: String,
    val picResId: Int
)
