/*
 * Configures the app's HTTP stack: RetrofitManager gives the OkHttp builder an HttpInterceptor and
 * 10-second connect, read and write timeouts, and gives the Retrofit builder Gson conversion. The
 * top-level apiService then asks the one lazily created INSTANCE for an ApiService bound to
 * Constants.BASE_URL.
 */
package cn.com.dorlatec.chitec.network

import cn.com.dorlatec.base.network.ApiProvider
import cn.com.dorlatec.chitec.Constants
import cn.com.dorlatec.chitec.api.ApiService
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class RetrofitManager : ApiProvider() {

    override fun configOkHttp(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        builder.addInterceptor(HttpInterceptor())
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
        val INSTANCE: RetrofitManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            RetrofitManager()
        }
    }
}

/**
 * Built on first access under a lock, so threads that reach it at the same moment share one
 * service object.
 */
val apiService: ApiService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    RetrofitManager.INSTANCE.createService(ApiService::class.java, Constants.BASE_URL)
}
