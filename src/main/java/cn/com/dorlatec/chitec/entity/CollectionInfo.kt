/*
 * Holds one collection record as seventeen mutable, non-null String properties, with no logic of
 * its own.
 */
package cn.com.dorlatec.chitec.entity

/**
 * Being a data class, equals, hashCode, toString and copy cover every constructor property. No
 * parameter has a default, so callers must pass all seventeen. isCheck and isVisible are Strings,
 * so any test on them compares text, not Booleans.
 */
data class CollectionInfo(var isCheck: String,
                          var collectTitle: String,
                          var collectType: String,
                          var isVisible: String,
                          var collectId: String,
                          var collectTime: String,
                          var collectUserId: String,
                          var collectUserName: String,
                          var telephone: String,
                          var createTime: String,
                          var createUserId: String,
                          var createUserName: String,
                          var id: String,
                          var updateTime: String,
                          var updateUserId: String,
                          var updateUserName: String,
                          var imgPath: String)
