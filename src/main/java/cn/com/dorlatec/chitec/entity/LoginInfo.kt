/*
 * Immutable record of nine String fields; the generated equals compares every one of them.
 */
package cn.com.dorlatec.chitec.entity

data class LoginInfo(
    val lastLoginDate: String,
    val mName: String,
    val mStatus: String,
    val mTelephone: String,
    val memLvl: String,
    val memberId: String,
    val mPassword: String,
    val regTime: String,
    val mProfile: String
)
