/*
 * Gson maps the JSON key catatory onto category, which may be null.
 */
package cn.com.dorlatec.chitec.entity

import com.google.gson.annotations.SerializedName

data class PDFContent(
    @SerializedName("catatory")
    var category: List<Category>?
)
