/*
 * Asks the server for the answers to one suggestion feedback entry, identified by its id.
 */
package cn.com.dorlatec.chitec.ui.mine

import cn.com.dorlatec.chitec.network.apiService
import cn.com.dorlatec.chitec.util.ApiUtils

suspend fun requestListAnswers(id: String): Any {
    val map = ApiUtils.generateParams(
        "rest.SuggestionFeedbackRest.listAnswers",
        Pair("suggestionFeedback.id", id)
    )
    return apiService.request(map)
}
