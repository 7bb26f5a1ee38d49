/*
 * Turns a text view into a countdown button. Start disables the view and shows the remaining
 * seconds each second. When time runs out, it restores the enabled color and the original text.
 */
package com.prilaria.disco.utils

import android.os.CountDownTimer
import android.view.View
import android.widget.TextView

class CountDownUtil(private val view: TextView) {

    private var countDownMillis = 60 * 1000L
    private var enabledColor = view.currentTextColor
    private var disabledColor = view.currentTextColor
    private var onClickListener: View.OnClickListener? = null
    private var timer: CountDownTimer? = null
    /**
     * Captured once at construction and restored on every finish.
     */
    private val originalText: CharSequence = view.text

    fun setCountDownMillis(millis: Long): CountDownUtil {
        countDownMillis = millis
        return this
    }

    fun setCountDownColor(enabledColor: Int, disabledColor: Int): CountDownUtil {
        this.enabledColor = enabledColor
        this.disabledColor = disabledColor
        return this
    }

    fun setOnClickListener(listener: View.OnClickListener): CountDownUtil {
        onClickListener = listener
        view.setOnClickListener {
            // The countdown starts before the caller's listener runs, so the view is already
            // disabled at that point.
            start()
            onClickListener?.onClick(it)
        }
        return this
    }

    fun start() {
        // Cancels any running timer so that two countdowns never update the text together.
        timer?.cancel()
        view.isEnabled = false
        view.setTextColor(disabledColor)
        timer = object : CountDownTimer(countDownMillis, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounds up, so 59,400 ms left shows 60s.
                view.text = "${(millisUntilFinished + 999) / 1000}s后重新获取"
            }

            override fun onFinish() {
                view.isEnabled = true
                view.setTextColor(enabledColor)
                view.text = originalText
            }
        }.start()
    }
}
