/*
 * Requests one page of a user's collection entries from rest.MyCollectionRest.getList, sending the
 * user id plus the pageModel paging fields.
 */
package cn.com.dorlatec.chitec.ui.mine

import cn.com.dorlatec.chitec.network.apiService
import cn.com.dorlatec.chitec.util.ApiUtils

/**
 * The page values go out as decimal strings: pageNo 2 and pageSize 20 become "2" and "20".
 */
suspend fun requestCollectionList(collectUserId: String,pageNo: Int,pageSize: Int): Any {
    return apiService.request(ApiUtils.generateParams(
        "rest.MyCollectionRest.getList",
        "myCollection.collectUserId" to collectUserId,
        "pageModel.pageNo" to pageNo.toString(),
        "pageModel.pageSize" to pageSize.toString(),
    ))
}
