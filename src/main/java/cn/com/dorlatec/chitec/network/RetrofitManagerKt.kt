@file:JvmName("RetrofitManagerKt")

package cn.com.dorlatec.chitec.network

import cn.com.dorlatec.chitec.api.ApiService

val apiService: ApiService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    RetrofitManager.INSTANCE.createService(ApiService::class.java, "http://203.0.113.10/mpohim/")
}
