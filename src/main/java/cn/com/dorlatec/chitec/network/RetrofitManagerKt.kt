@file:JvmName("RetrofitManagerKt")

package cn.com.dorlatec.chitec.network

import cn.com.dorlatec.chitec.Constants
import cn.com.dorlatec.chitec.api.ApiService

val apiService: ApiService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    RetrofitManager.INSTANCE.createService(ApiService::class.java, Constants.BASE_URL)
}
