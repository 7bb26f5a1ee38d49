// Stand-in for JPush's JPushInterface (no push service here): records init, debug mode and the alias; delivers nothing.
package cn.jpush.android.api

import android.content.Context

object JPushInterface {
    @JvmStatic
    var isInitialized = false
        private set

    @JvmStatic
    var alias: String? = null
        private set

    @JvmStatic
    fun setDebugMode(debug: Boolean) {}

    @JvmStatic
    fun init(context: Context) {
        isInitialized = true
    }

    @JvmStatic
    fun setAlias(context: Context?, sequence: Int, alias: String) {
        this.alias = alias
    }

    @JvmStatic
    fun deleteAlias(context: Context?, sequence: Int) {
        alias = null
    }
}
