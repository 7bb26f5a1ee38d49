// Stand-in for the app's REST backend (http://api.host.example/, ApiService) and the Aliyun OSS file store:
// a small in-memory server on the JDK's com.sun.net.httpserver and Gson, seeded from seed.json beside it.
package com.prilaria.disco.backend

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class BackendServer private constructor(private val http: HttpServer, private val pool: ExecutorService) {
    val store = Store.load()
    private val files = HashMap<String, Pair<String, ByteArray>>()
    val port: Int get() = http.address.port
    val url: String get() = "http://127.0.0.1:$port/"

    fun stop() {
        http.stop(0)
        pool.shutdownNow()
    }

    fun smsCode(mobile: String): String? = synchronized(store) { store.sms[mobile] }

    fun payOrder(no: String) = synchronized(store) { store.paid(no) }

    private fun handle(ex: HttpExchange) {
        try {
            val body = ex.requestBody.readBytes()
            val path = ex.requestURI.path.trimStart('/')
            // Objects under oss/ are stored and served with no check of any request signature,
            // while OSS rejects unsigned writes to a private bucket.
            if (path.startsWith("oss/")) return oss(ex, path.removePrefix("oss/"), body)
            val release = synchronized(store) { store.version }
            // The body is a short text under the Android package media type, so an installer
            // handed it will fail to parse it as an APK.
            if (path == release["file"]) return send(ex, 200, "application/vnd.android.package-archive", "disco ${release["version"]} release package".toByteArray())
            val p = HashMap<String, String>()
            parse(ex.requestURI.rawQuery, p)
            if (ex.requestMethod != "GET") parse(String(body, Charsets.UTF_8), p)
            val reply = synchronized(store) { store.call(path, p, ex.requestHeaders.getFirst("Authorization")) }
            if (reply == null) send(ex, 404, "text/plain", "no route $path".toByteArray())
            else send(ex, 200, "application/json;charset=UTF-8", gson.toJson(reply).toByteArray())
        } catch (e: Exception) {
            e.printStackTrace()
            send(ex, 500, "text/plain", e.toString().toByteArray())
        }
    }

    private fun oss(ex: HttpExchange, key: String, body: ByteArray) {
        val type = ex.requestHeaders.getFirst("Content-Type") ?: "application/octet-stream"
        when (ex.requestMethod) {
            "PUT", "POST" -> {
                synchronized(files) { files[key] = type to body }
                send(ex, 200, "text/plain", ByteArray(0))
            }
            else -> synchronized(files) { files[key] }?.let { send(ex, 200, it.first, it.second) }
                ?: send(ex, 404, "text/plain", "no object $key".toByteArray())
        }
    }

    private fun parse(s: String?, into: MutableMap<String, String>) {
        if (s.isNullOrBlank()) return
        s.split('&').filter { it.isNotEmpty() }.forEach {
            val kv = it.split('=', limit = 2)
            into[URLDecoder.decode(kv[0], "UTF-8")] = URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
        }
    }

    private fun send(ex: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
        ex.close()
    }

    companion object {
        private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

        @JvmStatic
        @JvmOverloads
        fun start(port: Int = 0): BackendServer {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            val pool = Executors.newFixedThreadPool(4) { r -> Thread(r, "backend").apply { isDaemon = true } }
            http.executor = pool
            val server = BackendServer(http, pool)
            server.store.base = server.url
            http.createContext("/") { server.handle(it) }
            http.start()
            return server
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val server = start(args.firstOrNull()?.toInt() ?: 8080)
            println("Backend stand-in at ${server.url} (run the app with -Ddisco.api.host=${server.url} -Ddisco.download.host=${server.url})")
            Thread.currentThread().join()
        }
    }
}
