/*
 * Adds fixed headers to every outgoing request and picks the Authorization header by login state.
 * A logged-in user is sent as token type plus access token. Otherwise Basic credentials are built
 * from the client id and secret in Configs. The User-Agent is worked out once by getUserAgent and
 * cached in mUserAgent for later requests.
 */
package com.prilaria.disco.data.net

import android.os.Build
import android.text.TextUtils
import android.webkit.WebSettings
import com.prilaria.core.app.Spirit
import com.prilaria.core.security.crypto.Base64Utils
import com.prilaria.disco.data.Configs
import com.prilaria.disco.data.UserViewModel
import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor : Interceptor {

    /**
     * Holds the escaped User-Agent after the first request; until it holds text, getUserAgent
     * recomputes it.
     */
    private var mUserAgent = ""

    override fun intercept(chain: Interceptor.Chain): Response {

        val builder = chain.request().newBuilder()

        builder.addHeader("Content-Type", "application/x-www-form-urlencoded")
        builder.addHeader("X-disco-api-v", "1.0.0")
        // Removing first leaves exactly one User-Agent header, replacing any the caller set.
        builder.removeHeader("User-Agent").addHeader("User-Agent", getUserAgent())
        builder.addHeader("devicetype", "aos")

        if (UserViewModel.isLogin()) {
            // isLogin is taken to mean a user exists; the !! throws if getUser returns null.
            val user = UserViewModel.getUser()!!
            builder.addHeader("Authorization", "${user.token_type} ${user.access_token}")
        } else {
            // The credentials are joined as id:secret and Base64-encoded, as the Basic scheme
            // requires.
            val auth = "${Configs.CLIENT_ID}:${Configs.CLIENT_SECRET}"
            builder.addHeader(
                "Authorization", "Basic ${Base64Utils.encode(auth.toByteArray())}"
            )
        }

        return chain.proceed(builder.build())

    }

    private fun getUserAgent(): String {

        if (!TextUtils.isEmpty(mUserAgent)) return mUserAgent

        var userAgent: String?

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            try {
                // If the WebView lookup throws, the JVM http.agent property is used instead.
                userAgent = WebSettings.getDefaultUserAgent(Spirit.applicationContext)
            } catch (e: Exception) {
                userAgent = System.getProperty("http.agent")
            }
        else userAgent = System.getProperty("http.agent")

        val stringBuffer = StringBuffer()
        for (i in userAgent!!.indices) {
            val c = userAgent[i]
            if (c > '\u001f' && c < '\u007f') {
                stringBuffer.append(c)
            } else {
                stringBuffer.append(String.format("\\u%04x", c.toInt()))
            }
        }
        mUserAgent = stringBuffer.toString()
        return mUserAgent

    }

}
