/*
 * Computes the date offset days from serverTime once and exposes it whole, without its first dash
 * part, or as a weekday.
 */
package com.prilaria.disco.data.model

import com.prilaria.disco.utils.TimeUtil

data class MerchantDayModel(val serverTime: Long, val offset: Int) {

    private val yymmdd = TimeUtil.getFutureDate(serverTime, offset)

    fun formatDay(): CharSequence {
        return yymmdd.subSequence(yymmdd.indexOf("-") + 1, yymmdd.length)
    }

    val week get() = TimeUtil.getWeek(yymmdd)

    val fullData get() = yymmdd

    fun isToday(): Boolean {
        // Tests serverTime and ignores offset.
        return TimeUtil.isToday(serverTime)
    }
}
