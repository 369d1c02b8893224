/*
 * Mutable record of two strings; isCheck is a String, not Boolean.
 */
package cn.com.dorlatec.chitec.entity

data class JournalClassfy(
        var name:String,
        var isCheck: String
)
