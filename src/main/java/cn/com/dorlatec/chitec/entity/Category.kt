package cn.com.dorlatec.chitec.entity

import com.google.gson.annotations.SerializedName

/**
 * 栏目标题
 * @param title 栏目标题名称
 * @param page 1，场景化页面；2内容型页面
 * @param catIndex node
 */
data class Category(val title: String, val page: String, @SerializedName("catindex") val catIndex:String)
