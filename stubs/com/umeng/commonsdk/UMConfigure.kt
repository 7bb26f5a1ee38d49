// Stand-in for Umeng's UMConfigure: analytics is a no-op here.
package com.umeng.commonsdk

import android.content.Context

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1

    @JvmStatic
    fun setLogEnabled(enabled: Boolean) {}

    @JvmStatic
    fun init(context: Context, deviceType: Int, pushSecret: String) {}
}
