package cn.com.dorlatec.chitec.entity

/**
 * 建议反馈交流
 */
data class Rows(val answerContent: String, val answerPersId: String, val answerPersName: String, val createTime: String, val id: String, val suggestionId: String)
