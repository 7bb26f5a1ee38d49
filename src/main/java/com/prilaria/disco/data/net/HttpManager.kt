/*
 * Holds one shared OkHttpClient and Retrofit, each built lazily on first use through ins.
 * initRetrofit reads mOkHttpClient, so the first Retrofit access also builds the client. The
 * client gets 20-second timeouts, optional SSL settings, the interceptors from Spirit and a
 * hostname verifier, with a logging interceptor added last.
 */
package com.prilaria.disco.data.net

import com.prilaria.core.net.HttpsUtils
import com.prilaria.core.app.Spirit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.concurrent.TimeUnit

class HttpManager private constructor() {

    companion object {
        val ins: HttpManager = HttpManager()
    }

    /**
     * Kotlin lazy is synchronized by default, so concurrent first calls still build each object
     * once.
     */
    private val mOkHttpClient by lazy { initOkHttp() }
    private val mRetrofit by lazy { initRetrofit() }

    val retrofit: Retrofit
        get() = mRetrofit

    val okHttpClient: OkHttpClient
        get() = mOkHttpClient

    fun <T> create(service: Class<T>): T {
        return mRetrofit.create(service)
    }

    private fun initRetrofit(): Retrofit {
        val retrofitBuilder = Retrofit.Builder()
            .baseUrl(Spirit.getApiHost()!!)
            .client(mOkHttpClient)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
        return retrofitBuilder.build()
    }

    private fun initOkHttp(): OkHttpClient {
        var builder = OkHttpClient.Builder()
            .readTimeout(20000, TimeUnit.MILLISECONDS)
            .connectTimeout(20000, TimeUnit.MILLISECONDS)

        val httpsParams = Spirit.getHttpsParams()
        // Without these params, OkHttp keeps its default TLS setup.
        if (httpsParams != null) {
            builder = builder.sslSocketFactory(
                httpsParams.sSLSocketFactory,
                httpsParams.trustManager
            )
        }

        val interceptors = Spirit.getInterceptors()
        if (interceptors != null && interceptors.isNotEmpty()) {
            // These interceptors run in list order, ahead of the logger.
            for (interceptor in interceptors) {
                builder.addInterceptor(interceptor)
            }
        }

        builder.hostnameVerifier(HttpsUtils.getHostnameVerifier())

        //logger
        val logger = HttpLoggingInterceptor()
            .setLevel(HttpLoggingInterceptor.Level.NONE)
        // The logger is added last so it sees requests after every other interceptor has changed
        // them; at level NONE it logs nothing.
        return builder.addInterceptor(logger).build()
    }

}
