/*
 * Uploads a local file by HTTP PUT to the API host's oss path under the given key. The request
 * carries the Authorization header and a content type guessed from the file name. Every outcome is
 * posted to the main thread. A missing host or file fails at once, and a network error or a
 * non-2xx reply reports failure. Success returns the key and the caller's code unchanged.
 */
package com.prilaria.disco.wrapper.oss

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.prilaria.core.app.Spirit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.File
import java.io.IOException
import java.net.URLConnection

class OssService(context: Context, stsServerUrl: String, private val authorization: String, private val listener: OssUploadListener) {

    private val mHandler = Handler(Looper.getMainLooper())

    fun asyncPutImage(objectKey: String, localPath: String?, code: Int) {
        val host = Spirit.getApiHost()
        val file = if (localPath.isNullOrEmpty()) null else File(localPath)
        if (host == null || file == null || !file.isFile) {
            mHandler.post { listener.onFailure(if (host == null) "no api host" else "file not found: $localPath") }
            return
        }
        val url = host + "oss/" + objectKey
        val type = MediaType.parse(URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream")
        val request = Request.Builder().url(url).header("Authorization", authorization).put(RequestBody.create(type, file)).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mHandler.post { listener.onFailure(e.message) }
            }

            override fun onResponse(call: Call, response: Response) {
                val ok = response.isSuccessful
                val msg = response.code().toString() + " " + response.message()
                // The body is never read, so the response is closed here to release the
                // connection.
                response.close()
                mHandler.post { if (ok) listener.uploadComplete(objectKey, code) else listener.onFailure(msg) }
            }
        })
    }

    companion object {
        /**
         * One client is shared by all instances, so connections and threads are pooled.
         */
        private val client = OkHttpClient()
    }
}
