package cn.com.dorlatec.chitec.ui.mine

import cn.com.dorlatec.chitec.network.apiService
import cn.com.dorlatec.chitec.util.ApiUtils

/**
 * <p>save collection request function</p>
 */
suspend fun requestSaveCollection(
    collectId: String, collectTime: String,
    collectTitle: String, collectType: String,
    collectUserId: String, collectUserName: String, telephone: String,
    createUserId: String, createUserName: String, imgPath: String?,
) = apiService.request(
    ApiUtils.generateParams(
        "rest.MyCollectionRest.saveMyCollection",
        Pair("myCollection.collectId", collectId),
        Pair("myCollection.collectTime", collectTime),
        Pair("myCollection.collectTitle", collectTitle),
        Pair("myCollection.collectType", collectType),
        Pair("myCollection.collectUserId", collectUserId),
        Pair("myCollection.collectUserName", collectUserName),
        Pair("myCollection.telephone", telephone),
        Pair("myCollection.createUserId", createUserId),
        Pair("myCollection.createUserName", createUserName),
        Pair("myCollection.imgPath", imgPath),
    )
)
