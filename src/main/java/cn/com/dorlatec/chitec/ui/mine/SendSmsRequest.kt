/*
 * Builds parameters for the rest.MemberRest.sendsms2 call from a member id and phone number, then
 * sends them through apiService.
 */
package cn.com.dorlatec.chitec.ui.mine

import cn.com.dorlatec.chitec.network.apiService
import cn.com.dorlatec.chitec.util.ApiUtils

suspend fun requestSendSms(memberId: String, phone: String): Any {
    val map = ApiUtils.generateParams(
        "rest.MemberRest.sendsms2",
        Pair("member.memberId", memberId),
        Pair("member.tmpTelephone", phone)

    )
    return apiService.request(map)
}
