/*
 * Marks one user's announcements as read in a single batch call.
 */
package cn.com.dorlatec.chitec.ui.mine

import cn.com.dorlatec.chitec.network.apiService
import cn.com.dorlatec.chitec.util.ApiUtils
import com.google.gson.Gson

/**
 * 标记为已读
 */
suspend fun clearUnReadMessageRequest(serviceIds: List<*>?, userId:String): Any? {
    // Gson sends the id list as one JSON text.
    return apiService.request(ApiUtils.generateParams("rest.AnnouncementRest.batchRead",
        "serviceIds" to Gson().toJson(serviceIds),
        "userId" to userId))
}
