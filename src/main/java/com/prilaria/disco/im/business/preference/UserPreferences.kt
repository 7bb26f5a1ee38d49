package com.prilaria.disco.im.business.preference

import android.content.Context
import com.prilaria.core.app.Spirit

object UserPreferences {
    private val preferences
        get() = Spirit.applicationContext.getSharedPreferences("Nim.preferences", Context.MODE_PRIVATE)

    fun isEarPhoneModeEnable() = preferences.getBoolean("earPhoneMode", false)

    fun getNotificationToggle() = preferences.getBoolean("notificationToggle", true)
}
