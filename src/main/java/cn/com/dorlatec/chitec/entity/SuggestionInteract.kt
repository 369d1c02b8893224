package cn.com.dorlatec.chitec.entity

/**
 * 互动交流数据类
 */
data class SuggestionInteract(var rows: List<Rows>?)
