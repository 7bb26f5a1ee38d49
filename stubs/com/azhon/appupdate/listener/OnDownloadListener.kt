// Stand-in for AppUpdate (com.azhon.appupdate): download progress listener, called on the main thread.
package com.azhon.appupdate.listener

import java.io.File

interface OnDownloadListener {
    fun start()
    fun downloading(max: Int, progress: Int)
    fun done(apk: File?)
    fun cancel()
    fun error(e: Exception?)
}
