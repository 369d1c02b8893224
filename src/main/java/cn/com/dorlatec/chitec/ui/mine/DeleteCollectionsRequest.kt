/*
 * Batch-deletes collection entries, returning the untyped result.
 */
package cn.com.dorlatec.chitec.ui.mine

import cn.com.dorlatec.chitec.network.apiService
import cn.com.dorlatec.chitec.util.ApiUtils

/**
 * 批量删除常用服务条目
 */
suspend fun deleteCollectionsRequest(serviceIds: String): Any? {
    // Ids come as one preformatted string, sent unchanged rather than Gson-encoded.
    return apiService.request(
        ApiUtils.generateParams(
            "rest.MyCollectionRest.batchDelete",
            "serviceIds" to serviceIds
        )
    )
}
