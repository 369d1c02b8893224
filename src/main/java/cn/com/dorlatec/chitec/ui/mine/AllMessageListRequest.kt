/*
 * Requests rest.AnnouncementRest.findAllByUserId for one user. Unlike the collection requests, the
 * id goes under a bare userId key with no prefix.
 */
package cn.com.dorlatec.chitec.ui.mine

import cn.com.dorlatec.chitec.network.apiService
import cn.com.dorlatec.chitec.util.ApiUtils

suspend fun requestAllMessageList(userId: String): Any {
    return apiService.request(ApiUtils.generateParams(
        "rest.AnnouncementRest.findAllByUserId",
        "userId" to userId
    ))
}
