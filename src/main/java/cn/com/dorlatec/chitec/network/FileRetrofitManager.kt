/*
 * Supplies the FileService used for file calls: its client runs FileHttpInterceptor with 10-second
 * connect, read and write timeouts and Gson conversion, and fileService lazily builds the service
 * from the single INSTANCE against Constants.BASE_FILE_URL.
 */
package cn.com.dorlatec.chitec.network

import cn.com.dorlatec.base.network.ApiProvider
import cn.com.dorlatec.chitec.Constants
import cn.com.dorlatec.chitec.api.FileService
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit 网络请求管理器
 * 全局单例，用于提供访问网络的请求类
 */
class FileRetrofitManager : ApiProvider() {

    override fun configOkHttp(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        builder.addInterceptor(FileHttpInterceptor())
        builder.connectTimeout(10L, TimeUnit.SECONDS)
        builder.readTimeout(10L, TimeUnit.SECONDS)
        builder.writeTimeout(10L, TimeUnit.SECONDS)
        return builder
    }

    override fun configRetrofit(builder: Retrofit.Builder): Retrofit.Builder {
        builder.addConverterFactory(GsonConverterFactory.create())
        return builder
    }

    companion object {
        /**
         * Synchronized lazy init means concurrent first callers share one manager.
         */
        val INSTANCE: FileRetrofitManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            FileRetrofitManager()
        }
    }
}

/**
 * Also lazy and synchronized, so the service is created once on first use.
 */
val fileService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    FileRetrofitManager.INSTANCE.createService(FileService::class.java, Constants.BASE_FILE_URL)
}
