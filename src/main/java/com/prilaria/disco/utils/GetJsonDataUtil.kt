/*
 * Reads a whole asset file as text; any read error is printed and gives an empty string.
 */
package com.prilaria.disco.utils

import android.content.Context

class GetJsonDataUtil {

    fun getJson(context: Context, fileName: String): String {
        return try {
            context.assets.open(fileName).bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }
}
