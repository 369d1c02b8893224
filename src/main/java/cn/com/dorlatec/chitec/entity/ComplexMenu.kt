/*
 * Immutable record bundling a Menu list with four scalar fields.
 */
package cn.com.dorlatec.chitec.entity

data class ComplexMenu(
    val dealMethod: String,
    val id: Int,
    val fileList: List<Menu>,
    val success: Boolean,
    val tradeAccount: String
)
