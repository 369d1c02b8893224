package cn.com.dorlatec.chitec.ui.mine

import cn.com.dorlatec.chitec.network.getApiService
import cn.com.dorlatec.chitec.util.ApiUtils

/**
 * The key here is plain "userId", with no "myCollection." style prefix.
 */
suspend fun requestAllMessageList(userId: String): Any {
    return getApiService().request(ApiUtils.generateParams(
        "rest.AnnouncementRest.findAllByUserId",
        "userId" to userId
    ))
}
