/*
 * Asks rest.MyCollectionRest.myColleFindByIdAndUserId about one item for one user, sending both
 * ids under the myCollection prefix.
 */
package cn.com.dorlatec.chitec.ui.mine

import cn.com.dorlatec.chitec.network.apiService
import cn.com.dorlatec.chitec.util.ApiUtils

/**
 * Argument order matters, because the item id comes first and the user id second, and both are
 * plain strings.
 */
suspend fun requestIsCollect(collectId: String, collectUserId: String): Any {
    return apiService.request(ApiUtils.generateParams(
        "rest.MyCollectionRest.myColleFindByIdAndUserId",
        "myCollection.collectId" to collectId,
        "myCollection.collectUserId" to collectUserId
    ))
}
