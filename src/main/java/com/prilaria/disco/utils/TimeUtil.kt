/*
 * Formats and parses timestamps, labels how long ago a time was, and maps a date to a weekday name
 * or a zodiac sign through the lookup arrays below. Methods that build their own SimpleDateFormat
 * use the default locale and time zone, and none of the methods share any state.
 */
package com.prilaria.disco.utils

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object TimeUtil {

    private val WEEKS = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")
    /**
     * There are thirteen entries so that index month stays in range. The last entry repeats the
     * first, which covers late December.
     */
    private val STARS = arrayOf("摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座")
    /**
     * For each month, this is the first day that already belongs to the next sign in STARS.
     */
    private val STAR_DAYS = intArrayOf(20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22)

    fun longToTimeStr(time: Long, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(time))

    fun millis2String(millis: Long, format: SimpleDateFormat): String = format.format(Date(millis))

    fun dateToString(date: Date, format: SimpleDateFormat): String = format.format(date)

    fun stringToTimeStamp(text: String, pattern: String): Long {
        return try {
            // Unparseable text or a null parse result gives 0 instead of an exception, so getWeek
            // then falls back to the epoch instant.
            SimpleDateFormat(pattern, Locale.getDefault()).parse(text)?.time ?: 0L
        } catch (e: Exception) {
            0L
        }
    }

    fun getTimeString(context: Context, time: Long): String {
        val diff = System.currentTimeMillis() - time
        val minute = 60 * 1000L
        return when {
            diff < minute -> "刚刚"
            // Integer division truncates, so a diff of 150 000 ms shows 2 minutes.
            diff < 60 * minute -> "${diff / minute}分钟前"
            diff < 24 * 60 * minute -> "${diff / (60 * minute)}小时前"
            diff < 7 * 24 * 60 * minute -> "${diff / (24 * 60 * minute)}天前"
            else -> longToTimeStr(time, "yyyy-MM-dd")
        }
    }

    fun constellation(month: Int, day: Int): String {
        if (month !in 1..12) return ""
        // Example: (1, 15) gives STARS[0], (1, 25) gives STARS[1], and (12, 25) reaches STARS[12].
        return if (day < STAR_DAYS[month - 1]) STARS[month - 1] else STARS[month]
    }

    fun getFutureDate(serverTime: Long, offset: Int): String {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = serverTime
        calendar.add(Calendar.DAY_OF_YEAR, offset)
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)
    }

    fun getWeek(yyyyMMdd: String): String {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = stringToTimeStamp(yyyyMMdd, "yyyy-MM-dd")
        return WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1]
    }

    fun isToday(time: Long): Boolean {
        val format = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        return format.format(Date(time)) == format.format(Date())
    }
}
