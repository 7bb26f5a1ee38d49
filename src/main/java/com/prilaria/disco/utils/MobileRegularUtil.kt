/*
 * Accepts, after trimming, 11 digits: a 1, then 3 to 9, then nine more digits.
 */
package com.prilaria.disco.utils

object MobileRegularUtil {

    private val MOBILE = Regex("^1[3-9]\\d{9}$")

    fun isMobile(phone: String): Boolean = MOBILE.matches(phone.trim())
}
