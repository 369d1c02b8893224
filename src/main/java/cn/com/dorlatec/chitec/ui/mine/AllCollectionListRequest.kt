/*
 * Requests every collection entry of one user from rest.MyCollectionRest.findAllByUserId, without
 * paging, sending the id as myCollection.collectUserId.
 */
package cn.com.dorlatec.chitec.ui.mine

import cn.com.dorlatec.chitec.network.apiService
import cn.com.dorlatec.chitec.util.ApiUtils

/**
 * The result is typed Any, so callers must cast or parse it themselves.
 */
suspend fun requestAllCollectionList(collectUserId: String): Any {
    return apiService.request(ApiUtils.generateParams(
        "rest.MyCollectionRest.findAllByUserId",
        "myCollection.collectUserId" to collectUserId
    ))
}
