/*
 * Builds one shared OkHttp client and one Retrofit instance on top of it, and hands out Retrofit
 * service implementations through a process-wide singleton. Both are created lazily: the first
 * create call touches retrofit, whose initializer reads okHttpClient and so builds the client
 * first. The host, SSL parameters and extra interceptors are read from Spirit only at that first
 * build, so they must be ready before any service is created, and later changes there are not
 * picked up.
 */
package com.prilaria.core.net

import com.prilaria.core.app.Spirit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.concurrent.TimeUnit

/**
 * @Title: HttpManager.kt
 * @Package com.prilaria.core.net
 */
class HttpManager private constructor() {

    val okHttpClient: OkHttpClient by lazy { initOkHttp() }

    val retrofit: Retrofit by lazy { initRetrofit() }

    /**
     * 创建服务
     * @param service 服务接口类
     */
    fun <T> create(service: Class<T>): T {
        return retrofit.create(service)
    }

    //获取Retrofit
    private fun initRetrofit(): Retrofit {
        // Scalars is registered before Gson, so String and primitive bodies are read as raw text
        // and every other type falls through to Gson, because Retrofit tries converter factories
        // in registration order; createAsync makes Rx calls use OkHttp's asynchronous enqueue.
        return Retrofit.Builder()
                .baseUrl(Spirit.getApiHost())
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
    }

    //获取Okhttp
    private fun initOkHttp(): OkHttpClient {

        val builder = OkHttpClient.Builder()
                .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)

        val sslParams = Spirit.getHttpsParams()
        if (sslParams != null) {
            builder.sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager)
        }

        // Custom interceptors run in list order and always ahead of the logging interceptor added
        // below.
        val interceptors = Spirit.getInterceptors()
        if (interceptors != null && interceptors.isNotEmpty()) {
            interceptors.forEach {
                builder.addInterceptor(it)
            }
        }
        builder.hostnameVerifier(HttpsUtils.getHostnameVerifier())
        // LOG_LEVEL is NONE, so this interceptor logs nothing until that constant changes.
        builder.addInterceptor(HttpLoggingInterceptor()
                .setLevel(LOG_LEVEL))
        return builder.build()
    }

    /**
     * The JVM initialises this holder on the first read of ins, so exactly one HttpManager is
     * built, lazily.
     */
    private object SingletonHolder {
        val INS = HttpManager()
    }

    companion object {

        /**
         * 获取HttpManager单例对象
         */
        val ins: HttpManager
            get() = SingletonHolder.INS

        /**
         * 日志
         */
        private val LOG_LEVEL = HttpLoggingInterceptor.Level.NONE

        //私有属性
        private val CONNECT_TIMEOUT = 20000L
        /**
         * Both timeouts are in milliseconds: 20000L is 20 seconds.
         */
        private val READ_TIMEOUT = 20000L

    }
}
