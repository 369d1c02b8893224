/*
 * Immutable record of three strings; equality and copy cover all three.
 */
package cn.com.dorlatec.chitec.entity

data class File(
    val imgUrl: String,
    val url: String,
    val title: String
)
