/*
 * Holds one news record as eighteen mutable, non-null strings; generated equality, hashing and
 * copy compare every field.
 */
package cn.com.dorlatec.chitec.entity

/**
 * createTime and create_time are separate properties.
 */
data class NewInfo(
    var createTime: String,
    var id: String,
    var site: String,
    var channel: String,
    var title: String,
    var short_title: String,
    var source: String,
    var author: String,
    var content: String,
    var img: String,
    var click_num: String,
    var state: String,
    var html_index_num: String,
    var ztfl: String,
    var published_time: String,
    var create_user_id: String,
    var create_time: String,
    var create_user_name: String
)
