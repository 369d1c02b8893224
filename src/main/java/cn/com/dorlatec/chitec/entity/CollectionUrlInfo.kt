/*
 * Holds one file record as mutable strings: name, path, type, categories, summaries, status, and
 * who created, reviewed and updated it and when.
 */
package cn.com.dorlatec.chitec.entity

/**
 * Every field is a non-null String, downloads and times included, so callers must parse them; the
 * generated equals, hashCode and copy cover all 24 fields.
 */
data class CollectionUrlInfo(
    var authorName:String,
    var createTime:String,
    var createUserId:String,
    var createUserName:String,
    var downloads:String,
    var fileIntroduce:String,
    var fileName:String,
    var filePath:String,
    var fileType:String,
    var id:String,
    var imgPath:String,
    var lookCategory:String,
    var mainPushImg:String,
    var mainPushStatus:String,
    var oneCategory:String,
    var publishDate:String,
    var reviewUserId:String,
    var reviewUserName:String,
    var status:String,
    var summaryCn:String,
    var summaryEn:String,
    var twoCategory:String,
    var updateUserId:String,
    var updateUserName:String
)
