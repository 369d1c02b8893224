/*
 * Submits one feedback entry through apiService and returns its untyped result.
 */
package cn.com.dorlatec.chitec.ui.mine

import cn.com.dorlatec.chitec.network.apiService
import cn.com.dorlatec.chitec.util.ApiUtils

/**
 * 提交意见反馈
 */
suspend fun addSuggestionRequest(title:String,suggestion:String,personName:String,personId:String):Any?{
    // Title, content, person name and person id go out as prefixed parameters, unchecked and
    // unchanged.
    return apiService.request(ApiUtils.generateParams("rest.SuggestionFeedbackRest.add",
        "suggestionFeedback.suggestionTitle" to title,
        "suggestionFeedback.suggestionContent" to suggestion,
        "suggestionFeedback.personName" to personName,
        "suggestionFeedback.personId" to personId))
}
