/*
 * Stateless Kotlin extension helpers that read resources or system services at call time. They
 * cover short toasts on Context, Activity and Fragment, a reified Gson parse, screen size and dp,
 * sp and px conversions from display metrics, a device and app version snapshot, copying text to
 * the clipboard, and shorthands for view visibility and text watching.
 */
package com.prilaria.core.ext

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.app.Fragment
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.prilaria.core.models.DeviceInfo
import com.google.gson.Gson

/**
 * Context级别扩展方法
 */
fun Context.showToast(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

/**
 * Activity级别扩展方法
 */
fun Activity.showToast(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

/**
 * Fragment级别扩展方法
 */
fun Fragment.showToast(msg: String?) {
    // The host activity is the toast's context, and a null message is accepted.
    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
}

/**
 * Gson快速解析扩展方法
 */
inline fun <reified T> Gson.fromJson(data: String?): T = this.fromJson(data, T::class.java)

val Context.screenWidth: Int
    get() = resources.displayMetrics.widthPixels

val Context.screenHeight: Int
    get() = resources.displayMetrics.heightPixels


fun Context.dp2px(dp: Number): Int {
    // applyDimension multiplies by density and toInt truncates: 10dp at density 2.75 gives 27.5,
    // then 27.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics).toInt()
}

fun Context.sp2px(sp: Number): Int {
    val fontScale = resources.displayMetrics.scaledDensity
    // Adding 0.5 rounds to nearest: 10sp at scaledDensity 2.75 gives 27.5 + 0.5 = 28.
    return (sp.toFloat() * fontScale + 0.5f).toInt()
}

fun Context.px2dp(px: Number): Int {
    val scale = resources.displayMetrics.density
    // 100px at density 3 gives 33.33 + 0.5, truncated to 33.
    return (px.toFloat() / scale + 0.5f).toInt()
}

fun Context.px2sp(px: Number): Int {
    val fontScale = resources.displayMetrics.scaledDensity
    return (px.toFloat() / fontScale + 0.5f).toInt()
}


/**获取设备信息
 * model 获取设备 型号
 * systemVersion 系统版本号
 *
 *
 */
fun Context.getDeviceInfo(): DeviceInfo {

    val model = Build.MODEL
    val systemVersion = android.os.Build.VERSION.RELEASE
    val brand = Build.BRAND
    var appVersionName: String? = null
    var appVersionCode = 0
    try {
        // If the package is not found, the version code stays 0 and the version name stays null.
        appVersionCode = this.packageManager.getPackageInfo(this.packageName, 0).versionCode
        appVersionName = this.packageManager.getPackageInfo(this.packageName, 0).versionName
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }
    return DeviceInfo("", systemVersion, appVersionCode, appVersionName, brand)
}


//设置剪切板
fun putTextIntoClip(context: Context, txt: String) {
//获取剪贴板管理器：
    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
// 创建普通字符型ClipData
    val mClipData = ClipData.newPlainText("复制成功", txt)
// 将ClipData内容放到系统剪贴板里。
    cm.primaryClip = mClipData
    context.showToast("复制成功")
}

/**
 * Whitespace-only text counts as empty.
 */
fun TextView.isEmpty(): Boolean = TextUtils.isEmpty(text.toString().trim())

fun View.visiable() {
    visibility = View.VISIBLE
}

fun View.invisiable() {
    visibility = View.INVISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.visiableIf(block: () -> Boolean) {
    // A false result gives GONE, not INVISIBLE, so the view also gives up its layout space.
    visibility = if (block()) View.VISIBLE else View.GONE
}

val View.isVisible: Boolean
    get() = visibility == View.VISIBLE

fun TextView.addTextChangedListener(afterTextChanged: (Editable?) -> Unit) {
    // Only afterTextChanged is forwarded. Each call adds another watcher and returns no handle for
    // removing it.
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) = afterTextChanged(s)
    })
}
