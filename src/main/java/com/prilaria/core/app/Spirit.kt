package com.prilaria.core.app

import android.content.Context
import com.prilaria.core.net.HttpsUtils
import okhttp3.Interceptor

object Spirit {
    lateinit var applicationContext: Context
        private set
    private var mApiHost: String? = null
    private val mInterceptors = ArrayList<Interceptor>()

    fun init(context: Context): Configurator {
        applicationContext = context.applicationContext ?: context
        return Configurator()
    }

    fun getApiHost(): String? = mApiHost

    fun getHttpsParams(): HttpsUtils.SSLParams? = null

    fun getInterceptors(): List<Interceptor>? = mInterceptors

    class Configurator internal constructor() {
        private var apiHost: String? = null
        private val interceptors = ArrayList<Interceptor>()

        fun withApiHost(host: String) = apply { apiHost = host }

        fun withInterceptor(interceptor: Interceptor) = apply { interceptors.add(interceptor) }

        fun configure() {
            mApiHost = apiHost
            mInterceptors.clear()
            mInterceptors.addAll(interceptors)
        }
    }
}
