/*
 * Deletes a single collection entry and returns the untyped result.
 */
package cn.com.dorlatec.chitec.ui.mine

import cn.com.dorlatec.chitec.network.apiService
import cn.com.dorlatec.chitec.util.ApiUtils

/**
 * 通过服务ID删除常用服务条目
 */
suspend fun deleteCollectionRequest(serviceId: String): Any? {
    // Only one id is sent; batch removal uses deleteCollectionsRequest.
    return apiService.request(
        ApiUtils.generateParams(
            "rest.MyCollectionRest.deleteMyCollection",
            "myCollection.id" to serviceId
        )
    )
}
