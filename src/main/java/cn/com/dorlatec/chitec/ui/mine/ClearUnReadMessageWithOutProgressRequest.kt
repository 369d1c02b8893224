/*
 * Sends the same batchRead call, with the same parameters, as clearUnReadMessageRequest; only the
 * function name differs.
 */
package cn.com.dorlatec.chitec.ui.mine

import cn.com.dorlatec.chitec.network.apiService
import cn.com.dorlatec.chitec.util.ApiUtils
import com.google.gson.Gson

/**
 * 标记为已读(不调用页面的显示loading)
 */
suspend fun clearUnReadMessageWithOutProgressRequest(serviceIds: List<*>?, userId:String): Any? {
    // Ids go out as JSON text.
    return apiService.request(ApiUtils.generateParams("rest.AnnouncementRest.batchRead",
        "serviceIds" to Gson().toJson(serviceIds),
        "userId" to userId))
}
