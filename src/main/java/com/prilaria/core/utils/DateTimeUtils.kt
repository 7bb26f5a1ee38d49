/*
 * Converts between epoch-millisecond timestamps, date strings and display text using Android's
 * DateFormat and java.text.SimpleDateFormat, in the device's default locale and time zone. The
 * formatting helpers apply a fixed pattern to a millisecond value. The parsing helpers read
 * "yyyy-MM-dd"-style strings back into Date or Long values. The object keeps no shared mutable
 * state, and each parsing call builds its own SimpleDateFormat, so the calls need no particular
 * order.
 */
package com.prilaria.core.utils

import android.text.format.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object DateTimeUtils {

    /**
     * 日期格式字符串
     */
    private val FORMAT = "yyyy-MM-dd HH:mm:ss"

    fun dateString2YYMMDD(dateTaken: Long): String {
        return DateFormat.format("yyyy.MM.dd", dateTaken).toString()
    }

    fun dateString2yyMMdd(dateTaken: Long): String {
        return DateFormat.format("yyyy-MM-dd", dateTaken).toString()
    }

    fun dateString2MMdd2(dateTaken: Long): String {
        // The E pattern letter appends the short day-of-week name in the default locale.
        return DateFormat.format("MM月dd日 E", dateTaken).toString()
    }

    fun dateString2yyyMMddHHmm(dateTaken: Long): String {
        return DateFormat.format("yyyy-MM-dd HH:mm", dateTaken).toString()
    }

    fun dateString2yyyMMddHHmm2(dateTaken: Long): String {
        return DateFormat.format("yyyy年MM月dd日 HH:mm", dateTaken).toString()
    }

    fun dateString2yyyMMddHHmm3(dateTaken: Long): String {
        return DateFormat.format("yyyy-MM-dd HH:mm:ss", dateTaken).toString()
    }

    fun dateString2yyyMMddHHmm4(dateTaken: Long): String {
        return DateFormat.format("yyyy.MM.dd HH:mm:ss", dateTaken).toString()
    }

    fun dateString2MMddHHmm(dateTaken: Long): String {
        return DateFormat.format("MM-dd HH:mm", dateTaken).toString()
    }

    fun dateString2MMdd(dateTaken: Long): String {
        return DateFormat.format("MM-dd", dateTaken).toString()
    }

    @Throws(ParseException::class)
    fun dateString2Time(dateTaken: String): Long {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val date = sdf.parse(dateTaken)
        return date.time
    }


    @Throws(ParseException::class)
    fun getPreDay(datetime: String): String {
        val format = SimpleDateFormat("yyyy-MM-dd")
        val date = format.parse(datetime)
        val time = date.time - 3600 * 24
        return format.format(time)
    }

    @Throws(ParseException::class)
    fun getNextDay(datetime: String): String {
        val format = SimpleDateFormat("yyyy-MM-dd")
        val date = format.parse(datetime)
        // Adds one day as 86,400,000 ms; formatting back with the date-only pattern drops the time
        // of day, so "2017-02-07" becomes "2017-02-08".
        val time = date.time + 3600 * 24 * 1000
        return format.format(time)
    }


    fun dateString2mmss(dateTaken: Long): String {
        return DateFormat.format("mm:ss", dateTaken).toString()
    }

    /**
     * 2017-02-07 17:43:24==》02月07日 17:43
     */
    fun dateString2mmddhhmm(datetime: String): String {
        // A string that fails to parse yields an empty string instead of propagating the
        // exception.
        try {
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val date = format.parse(datetime)
            return DateFormat.format("MM月dd日 HH:mm", date).toString()
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return ""
    }


    /**
     * Labels a timestamp by the whole seconds elapsed since it: 0–59 s gives the fixed "just now"
     * text, 60–3599 s gives whole minutes (150 s gives 2), and anything else, including a future
     * timestamp with negative elapsed time, falls back to "MM-dd HH:mm".
     */
    fun convertTimeToFormat(timeStamp: Long): String {
        val curTime = System.currentTimeMillis()
        var time = (curTime - timeStamp) / 1000
        val tip: String
        if (0 <= time && 59 >= time) {
            tip = "刚刚"
        } else if (60 <= time && 3599 >= time) {
            tip = (time / 60).toString() + "分钟前"
        } else {
            tip = dateString2MMddHHmm(timeStamp)
        }
        return tip
    }

    /**
     * 日期字符串转换为星期
     */
    fun timeToWeekDay(time: String): String {
        var str = ""
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        var d: Date? = null
        try {
            d = sdf.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        val cal = Calendar.getInstance()
        // If parsing failed, d is null and the empty string is returned before the weekday lookup.
        cal.time = d ?: return str

        // Calendar numbers the days from Sunday as 1 to Saturday as 7, so the else branch handles
        // 7.
        when (cal.get(Calendar.DAY_OF_WEEK)) {
            1 -> str = "星期日"
            2 -> str = "星期一"
            3 -> str = "星期二"
            4 -> str = "星期三"
            5 -> str = "星期四"
            6 -> str = "星期五"
            else -> str = "星期六"
        }

        return str
    }

    /***
     * 判断日期是否是同一天
     */
    fun isSameDate(date1: Date, date2: Date): Boolean {
        val cal1 = Calendar.getInstance()
        cal1.time = date1

        val cal2 = Calendar.getInstance()
        cal2.time = date2

        // Fields are read in the default time zone, and year and month are checked first so a
        // matching day-of-month alone never counts as the same date.
        val isSameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
        val isSameMonth = isSameYear && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
        return isSameMonth && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH)
    }


}
