package com.prilaria.disco.im

import android.app.Activity
import android.content.Context
import com.netease.nimlib.sdk.SDKOptions
import com.netease.nimlib.sdk.StatusBarNotificationConfig
import com.prilaria.disco.R

object NimSDKOptionConfig {

    fun getSDKOptions(context: Context, notificationEntrance: Class<out Activity>) = SDKOptions().apply {
        sdkStorageRootPath = getAppCacheDir(context)
        statusBarNotificationConfig = StatusBarNotificationConfig().apply {
            this.notificationEntrance = notificationEntrance
            notificationSmallIconId = R.mipmap.ic_launcher
        }
    }

    fun getAppCacheDir(context: Context): String = (context.externalCacheDir ?: context.cacheDir).absolutePath + "/nim"
}
