/*
 * Requests rest.MpohimFileRest.getBatchMpohimById for several ids in one call, packing the whole
 * list into a single parameter.
 */
package cn.com.dorlatec.chitec.ui.mine

import cn.com.dorlatec.chitec.network.apiService
import cn.com.dorlatec.chitec.util.ApiUtils

import com.google.gson.Gson

/**
 * The list is Gson-serialized, so ids "a" and "b" are sent as the one string ["a","b"], and an
 * empty list is sent as [].
 */
suspend fun requestCollectionInfo(mpohimfileIds: List<*>): Any {
    return apiService.request(
        ApiUtils.generateParams(
            "rest.MpohimFileRest.getBatchMpohimById",
            "mpohimfileIds" to Gson().toJson(mpohimfileIds)
        )
    )
}
