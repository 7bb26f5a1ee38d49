/*
 * Holds device and app identification values; deviceType defaults to "ANDROID".
 */
package com.prilaria.core.models

data class DeviceInfo(var deviceId:String,var osVersion:String,var
appVersion:Int,var appVersionName: String?,var deviceModel:String,var
deviceType:String="ANDROID")
