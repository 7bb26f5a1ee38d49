/*
 * A property delegate that stores a Boolean or a String under the given key in the disco_prefs
 * file. The default's type picks the getter and the value's type picks the setter; other types
 * throw IllegalArgumentException. Writes use apply, so they are saved asynchronously.
 */
package com.stepon.smartoffice.utils

import android.content.Context
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class SharedPreferencesUtil<T>(private val context: Context, private val name: String, private val default: T) :
    ReadWriteProperty<Any?, T> {
    private val prefs by lazy { context.getSharedPreferences("disco_prefs", Context.MODE_PRIVATE) }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = with(prefs) {
        when (default) {
            is Boolean -> getBoolean(name, default)
            is String -> getString(name, default)
            else -> throw IllegalArgumentException("unsupported type for $name")
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        with(prefs.edit()) {
            when (value) {
                is Boolean -> putBoolean(name, value)
                is String -> putString(name, value)
                else -> throw IllegalArgumentException("unsupported type for $name")
            }
        }.apply()
    }
}
