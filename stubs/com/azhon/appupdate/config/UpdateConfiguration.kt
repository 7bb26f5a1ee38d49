// Stand-in for AppUpdate (com.azhon.appupdate): the download settings MainActivity sets.
package com.azhon.appupdate.config

import com.azhon.appupdate.listener.OnDownloadListener

class UpdateConfiguration {
    internal var log = false
    internal var jumpInstall = true
    /**
     * Never read by this stub's dialog; the library colours its update dialog's button with it.
     */
    internal var buttonTextColor = 0
    internal var breakpoint = true
    internal var forced = false
    internal var notification = true
    internal var listener: OnDownloadListener? = null

    fun setEnableLog(enable: Boolean) = apply { log = enable }
    fun setJumpInstallPage(jump: Boolean) = apply { jumpInstall = jump }
    fun setDialogButtonTextColor(color: Int) = apply { buttonTextColor = color }
    fun setBreakpointDownload(breakpoint: Boolean) = apply { this.breakpoint = breakpoint }
    fun setForcedUpgrade(forced: Boolean) = apply { this.forced = forced }
    fun setShowNotification(show: Boolean) = apply { notification = show }
    fun setOnDownloadListener(listener: OnDownloadListener) = apply { this.listener = listener }
}
