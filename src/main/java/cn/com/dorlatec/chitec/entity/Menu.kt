/*
 * Models a menu tree whose nodes nest child Menu nodes.
 */
package cn.com.dorlatec.chitec.entity

import com.google.gson.annotations.SerializedName

/**
 * Gson reads funcName from a funcName, name or operName key.
 */
data class Menu(

    val children: List<Menu>,
    val funcId: String,
    @SerializedName(value = "funcName", alternate = ["name", "operName"])
    var funcName: String,
    val id: String,
    var imgUrl: String,
    val parentId: String,
    val url: String,
    val path: String,
    val absolutePath: String,
    val type: String,
    var level : Int
)
