/*
 * Clears a user's announcements in one batchClean call, returning the untyped result.
 */
package cn.com.dorlatec.chitec.ui.mine

import cn.com.dorlatec.chitec.network.apiService
import cn.com.dorlatec.chitec.util.ApiUtils
import com.google.gson.Gson

/**
 * 批量清理公告
 */
suspend fun deleteMessageRequest(serviceIds: List<*>?, userId:String): Any? {
    // Gson turns the id list into JSON text.
    return apiService.request(ApiUtils.generateParams("rest.AnnouncementRest.batchClean",
        "serviceIds" to Gson().toJson(serviceIds),
        "userId" to userId))
}
