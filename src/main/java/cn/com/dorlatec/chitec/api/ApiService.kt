/*
 * Retrofit POST endpoint that sends an ordered key-value map as the JSON body and returns an
 * ApiResponse.
 */
package cn.com.dorlatec.chitec.api

import cn.com.dorlatec.chitec.network.ApiResponse
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 服务接口
 */
interface ApiService {

    @POST("api/service/index")
    suspend fun request(@Body jsonObject: LinkedHashMap<String, Any>): ApiResponse<*>
}
