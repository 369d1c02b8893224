/*
 * Single-string record whose var field can be reassigned after construction.
 */
package cn.com.dorlatec.chitec.entity

data class IsCollectInfo(
        var iscollection:String
)
