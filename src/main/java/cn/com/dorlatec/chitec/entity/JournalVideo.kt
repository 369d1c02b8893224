/*
 * Immutable record of three strings and two Ints, compared on all five.
 */
package cn.com.dorlatec.chitec.entity

data class JournalVideo(
    val title: String,
    val count: String,
    val length: String,
    val picResId: Int,
    val badgeResId: Int
)
