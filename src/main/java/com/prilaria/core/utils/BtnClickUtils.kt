/*
 * Keeps one click timestamp in a singleton, so every caller shares the same debounce window.
 */
package com.prilaria.core.utils

object BtnClickUtils {
    private var mLastClickTime: Long = 0

    /**
     * 与上次有效点击间隔在1~499毫秒内视为快速重复点击，否则记录本次点击时间。
     */
    val isFastDoubleClick: Boolean
        get() {
            val time = System.currentTimeMillis()
            val timeD = time - mLastClickTime
            // A gap of zero or below also counts as a new click and resets the stamp.
            if (1L > timeD || 499 < timeD) {
                mLastClickTime = time
                return false
            }
            return true
        }
}
