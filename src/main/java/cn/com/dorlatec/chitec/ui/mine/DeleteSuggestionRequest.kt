/*
 * Deletes one feedback entry by id through SuggestionFeedbackRest.delete and returns the untyped
 * result.
 */
package cn.com.dorlatec.chitec.ui.mine

import cn.com.dorlatec.chitec.network.apiService
import cn.com.dorlatec.chitec.util.ApiUtils

/**
 * 删除意见反馈
 */
suspend fun deleteSuggestionRequest(id:String): Any? {
    return apiService.request(ApiUtils.generateParams("rest.SuggestionFeedbackRest.delete",
        "suggestionFeedback.id" to id))
}
