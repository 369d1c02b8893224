/*
 * Requests one page of a person's suggestion feedback from rest.SuggestionFeedbackRest.list,
 * sending the person id plus the pageModel paging fields.
 */
package cn.com.dorlatec.chitec.ui.mine

import cn.com.dorlatec.chitec.network.apiService
import cn.com.dorlatec.chitec.util.ApiUtils

/**
 * The page values go out as decimal strings: pageNo 1 and pageSize 10 become "1" and "10".
 */
suspend fun requestSuggestionFeedback(personId: String,pageNo:Int,pageSize:Int): Any {
    return apiService.request(ApiUtils.generateParams(
        "rest.SuggestionFeedbackRest.list",
        "suggestionFeedback.personId" to personId,
        "pageModel.pageNo" to pageNo.toString(),
        "pageModel.pageSize" to pageSize.toString(),
    ))
}
