/*
 * Trims and uppercases the number and widens a 15-digit form to 17 body digits. It then checks the
 * digits and the birth date, and the check character for 18 digits. One shared instance is reached
 * through getInstance.
 */
package com.prilaria.disco.utils

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 身份证号码校验：合法返回null，否则返回错误提示
 */
class IDCardValidator private constructor() {

    fun IDCardValidate(idCard: String): String? {
        val id = idCard.trim().toUpperCase(Locale.ROOT)
        if (id.length != 15 && id.length != 18) return "身份证号码长度应该为15位或18位"
        // "19" is inserted after the first six digits, so the date sits at body positions 6 to 13
        // in both forms.
        val body = if (id.length == 18) id.substring(0, 17) else id.substring(0, 6) + "19" + id.substring(6)
        if (!body.all { it.isDigit() }) return "身份证15位号码都应为数字；18位号码除最后一位外，都应为数字"
        // Non-lenient parsing rejects dates such as month 13 instead of rolling them over.
        val format = SimpleDateFormat("yyyyMMdd", Locale.CHINA).apply { isLenient = false }
        val birthday = try {
            format.parse(body.substring(6, 14))
        } catch (e: Exception) {
            null
        }
        if (birthday == null || birthday.after(java.util.Date()) || body.substring(6, 10).toInt() < 1900) return "身份证生日无效"
        if (id.length == 18) {
            val sum = body.indices.sumBy { (body[it] - '0') * WEIGHTS[it] }
            // The weighted sum mod 11 indexes CHECK_CODES, so a remainder of 2 requires a final
            // 'X'; the uppercasing above lets a lowercase x pass.
            if (CHECK_CODES[sum % 11] != id[17]) return "身份证无效，不是合法的身份证号码"
        }
        return null
    }

    companion object {
        private val WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
        private const val CHECK_CODES = "10X98765432"
        private val instance = IDCardValidator()

        @JvmStatic
        fun getInstance() = instance
    }
}
