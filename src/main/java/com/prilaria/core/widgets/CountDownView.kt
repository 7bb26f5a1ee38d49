/*
 * Counts down sixty seconds in one-second ticks, showing the seconds left while disabled, then
 * restores its idle label and re-enables.
 */
package com.prilaria.core.widgets

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.widget.TextView

class CountDownView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : TextView(context, attrs, defStyleAttr) {

    private var mCountDownTimer: CountDownTimer? = null

    /**
     * Stops ticks from writing to a detached view.
     */
    override fun onDetachedFromWindow() {
        cancel()
        super.onDetachedFromWindow()
    }

    fun startTimer() {
        // Cancelling first keeps a restart from running two timers.
        cancel()
        mCountDownTimer = object : CountDownTimer(1000 * 60.toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates: 59,500 ms left shows 59.
                setText((millisUntilFinished / 1000).toString() + " 秒")
            }

            override fun onFinish() {
                this@CountDownView.text = "获取验证码"
                isEnabled = true
            }
        }
        mCountDownTimer?.start()
        isEnabled = false
    }

    fun cancel() {
        // Before any start, the label and enabled state stay untouched.
        if (mCountDownTimer != null) {
            mCountDownTimer?.cancel()
            text = "获取验证码"
            isEnabled = true
        }
    }
}
