/*
 * Holds one member's account fields as immutable strings, with value-based equality.
 */
package cn.com.dorlatec.chitec.entity

data class MemberInfo(
    val lastLoginDate: String,
    val mName: String,
    val mStatus: String,
    val mTelephone: String,
    val memLvl: String,
    val memberId: String,
    val mPassword: String
)
