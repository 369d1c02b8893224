/*
 * Pairs an icon resource id with a message category's title, time, unread count and first content,
 * all as strings.
 */
package cn.com.dorlatec.chitec.entity

data class TwoCategoriesMessage(val drawable: Int, //图标图片id
                                val title: String, //信息分类类型
                                val date: String,  //信息时间
                                val num: String,   //信息未读数量
                                val content: String //信息首条内容
)
