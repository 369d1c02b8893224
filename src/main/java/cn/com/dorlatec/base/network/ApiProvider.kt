package cn.com.dorlatec.base.network

import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * 功能描述: Retrofit 服务提供者，子类通过重写 configOkHttp / configRetrofit 定制请求
 */
open class ApiProvider {

    open fun configOkHttp(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        return builder
    }

    open fun configRetrofit(builder: Retrofit.Builder): Retrofit.Builder {
        return builder
    }

    /**
     * Each call builds its own client and Retrofit instance.
     */
    fun <T> createService(serviceClass: Class<T>, baseUrl: String): T {
        val client = configOkHttp(OkHttpClient.Builder()).build()
        val retrofit = configRetrofit(Retrofit.Builder().baseUrl(baseUrl).client(client)).build()
        return retrofit.create(serviceClass)
    }
}
