/*
 * Sends a member's new telephone and verification code to rest.MemberRest.updateTelephone,
 * returning the response as Any.
 */
package cn.com.dorlatec.chitec.ui.mine

import cn.com.dorlatec.chitec.network.apiService
import cn.com.dorlatec.chitec.util.ApiUtils

/**
 * <p>phone update request</p>
 */
suspend fun requestUpdateTelephone(memberId: String, mTelephone: String, verifCode: String): Any {
    // Values are passed unchecked, so blank input is not rejected here.
    val map = ApiUtils.generateParams(
        "rest.MemberRest.updateTelephone",
        Pair("member.memberId", memberId),
        Pair("member.mTelephone", mTelephone),
        Pair("member.verifCode", verifCode)
    )
    return apiService.request(map)
}
