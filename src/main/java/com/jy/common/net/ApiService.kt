package com.jy.common.net

import com.jy.utils.cache.CacheManager
import com.jy.utils.utils.PhoneUtils
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.net.Proxy
import java.util.concurrent.TimeUnit

/**
 * Builds the Retrofit interfaces of the app's server (JSON through Gson, `suspend` methods).
 * Every request goes to the current [baseUrl] and carries the headers token, uid, version and channel.
 */
class ApiService {

    companion object {
        /** The server address; runs and tests point it at their server before or between requests. */
        @JvmStatic
        var baseUrl: String = System.getProperty("hbq.server", "http://127.0.0.1:8777")

        private val client: OkHttpClient by lazy {
            OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                // Like HttpService: the server is always reached directly.
                .proxy(Proxy.NO_PROXY)
                .addInterceptor(Interceptor { chain ->
                    val request = chain.request()
                    // An interface built before baseUrl changed still reaches the current server.
                    val base = HttpUrl.parse(baseUrl)
                    val url = if (base == null) request.url() else request.url().newBuilder()
                        .scheme(base.scheme()).host(base.host()).port(base.port()).build()
                    chain.proceed(
                        request.newBuilder().url(url)
                            .header("token", CacheManager.getToken() ?: "")
                            .header("uid", CacheManager.getUserId() ?: "")
                            .header("version", PhoneUtils.getAppVersion() ?: "")
                            .header("channel", PhoneUtils.getChannel() ?: "")
                            .build()
                    )
                })
                .build()
        }
    }

    fun <T> createApi(service: Class<T>): T = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(service)
}
