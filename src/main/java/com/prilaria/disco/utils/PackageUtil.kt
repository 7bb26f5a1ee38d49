/*
 * Reads this app's version name and code from PackageManager; a null context gives an empty name.
 */
package com.prilaria.disco.utils

import android.content.Context

object PackageUtil {

    @JvmStatic
    fun getAppVersionName(context: Context?): String =
        context?.let { it.packageManager.getPackageInfo(it.packageName, 0).versionName } ?: ""

    @JvmStatic
    fun getAppVersionCode(context: Context): Int =
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode
}
