// Stand-in for AppUpdate (com.azhon.appupdate): DownloadManager as MainActivity calls it. Asks the user (a dialog
// with the description; no cancel when forced), downloads the apk over HTTP on a background thread into the external
// cache dir (resuming a partial file when breakpoint download is on), reports start/downloading/done/error/cancel on
// the main thread, then opens the installer through the FileProvider named by the authorities.
package com.azhon.appupdate.manager

import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.support.v4.app.NotificationCompat
import android.support.v4.content.FileProvider
import android.util.Log
import android.widget.Toast
import com.azhon.appupdate.config.UpdateConfiguration
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class DownloadManager private constructor(private val context: Context?) {
    private var name = "update.apk"
    private var url = ""
    private var icon = 0
    private var newerToast = false
    private var config = UpdateConfiguration()
    private var versionCode = Int.MIN_VALUE
    private var authority: String? = null
    private var description = ""
    @Volatile private var running = false
    @Volatile private var canceled = false
    private val main = Handler(Looper.getMainLooper())

    fun setApkName(name: String) = apply { this.name = name }
    fun setApkUrl(url: String) = apply { this.url = url }
    fun setSmallIcon(icon: Int) = apply { this.icon = icon }
    fun setShowNewerToast(show: Boolean) = apply { newerToast = show }
    fun setConfiguration(configuration: UpdateConfiguration) = apply { config = configuration }
    fun setApkVersionCode(code: Int) = apply { versionCode = code }
    fun setAuthorities(authorities: String) = apply { authority = authorities }
    fun setApkDescription(description: String) = apply { this.description = description }

    fun download() {
        val ctx = context ?: return
        @Suppress("DEPRECATION")
        val current = ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionCode
        if (versionCode != Int.MIN_VALUE && versionCode <= current) {
            if (newerToast) Toast.makeText(ctx, "当前已是最新版本", Toast.LENGTH_SHORT).show()
            return
        }
        if (ctx !is Activity) return start(ctx)
        val builder = AlertDialog.Builder(ctx).setTitle("发现新版本").setMessage(description)
            .setCancelable(!config.forced).setPositiveButton("升级") { _, _ -> start(ctx) }
        if (!config.forced) builder.setNegativeButton("取消", null)
        builder.show()
    }

    private fun start(ctx: Context) {
        if (running) return
        running = true
        canceled = false
        val listener = config.listener
        listener?.start()
        // The download runs on a plain thread owned by this object, while the library runs it in
        // its own download service.
        Thread {
            try {
                val file = File(ctx.externalCacheDir ?: ctx.cacheDir, name)
                var have = if (config.breakpoint && file.exists()) file.length() else 0L
                if (have == 0L) file.delete()
                val conn = URL(url).openConnection() as HttpURLConnection
                if (have > 0) conn.setRequestProperty("Range", "bytes=$have-")
                val code = conn.responseCode
                if (code == 416 && have > 0) return@Thread finish(ctx, file)
                if (code !in 200..299) throw IOException("HTTP $code")
                if (code != 206) have = 0
                val max = if (conn.contentLength >= 0) (have + conn.contentLength).toInt() else -1
                var done = have.toInt()
                var reported = -1
                FileOutputStream(file, have > 0).use { out ->
                    conn.inputStream.use { input ->
                        val buf = ByteArray(8192)
                        while (true) {
                            if (canceled) {
                                running = false
                                main.post { showProgress(ctx, -1, 0); listener?.cancel() }
                                return@Thread
                            }
                            val n = input.read(buf)
                            if (n < 0) break
                            out.write(buf, 0, n)
                            done += n
                            val percent = if (max > 0) done * 100L / max else done / 65536L
                            if (percent.toInt() != reported) {
                                reported = percent.toInt()
                                val p = done
                                main.post { showProgress(ctx, max, p); listener?.downloading(max, p) }
                            }
                        }
                    }
                }
                if (config.log) Log.d("AppUpdate", "downloaded $url to $file")
                finish(ctx, file)
            } catch (e: Exception) {
                running = false
                main.post { showProgress(ctx, -1, 0); listener?.error(e) }
            }
        }.start()
    }

    private fun finish(ctx: Context, file: File) {
        running = false
        main.post {
            showProgress(ctx, -1, 0)
            config.listener?.done(file)
            if (config.jumpInstall) install(ctx, file)
        }
    }

    private fun showProgress(ctx: Context, max: Int, progress: Int) {
        if (!config.notification) return
        val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (max < 0) return nm.cancel(NOTIFY_ID)
        if (Build.VERSION.SDK_INT >= 26) nm.createNotificationChannel(NotificationChannel("appUpdate", "AppUpdate", NotificationManager.IMPORTANCE_LOW))
        nm.notify(NOTIFY_ID, NotificationCompat.Builder(ctx, "appUpdate").setSmallIcon(icon).setContentTitle(name)
            .setProgress(max, progress, max <= 0).setOngoing(true).build())
    }

    private fun install(ctx: Context, file: File) {
        try {
            val uri = if (Build.VERSION.SDK_INT >= 24) FileProvider.getUriForFile(ctx, authority ?: ctx.packageName, file) else Uri.fromFile(file)
            ctx.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION))
        } catch (e: Exception) {
            if (config.log) Log.e("AppUpdate", "cannot open the installer", e)
        }
    }

    fun cancel() {
        if (running) canceled = true
    }

    fun release() {
        cancel()
        config.listener = null
        if (instance === this) instance = null
    }

    companion object {
        private const val NOTIFY_ID = 1011
        private var instance: DownloadManager? = null

        /**
         * With no instance yet, this returns a new manager that has no context and is never
         * stored, so its download() returns at once. The library's argument-free getInstance()
         * instead returns the stored manager, which is null until one has been made.
         */
        @JvmStatic
        fun getInstance(): DownloadManager = instance ?: DownloadManager(null)

        @JvmStatic
        fun getInstance(context: Context): DownloadManager =
            instance ?: DownloadManager(context).also { instance = it }
    }
}
