/*
 * Holds one suggestion's question, asker, feedback answer and status as strings; being
 * Serializable, an instance can pass whole through Java serialization.
 */
package cn.com.dorlatec.chitec.entity

import java.io.Serializable

data class SuggestionFeedback(
    val answerContent: String,      //反馈内容
    val answerDate: String,         //反馈时间
    val askDate: String,
    val id: String,                 //问题id
    val personId: String,
    val personName: String,
    val suggestionContent: String,  //问题内容
    val suggestionTitle: String,    //问题标题
    val status: String              //问题状态
) : Serializable
