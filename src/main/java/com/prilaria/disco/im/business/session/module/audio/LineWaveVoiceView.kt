package com.prilaria.disco.im.business.session.module.audio

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.netease.nimlib.sdk.media.record.AudioRecorder

/**
 * 录音时的音量波形与计时
 */
class LineWaveVoiceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        strokeWidth = 4f
        textSize = 36f
        textAlign = Paint.Align.CENTER
    }
    private val levels = ArrayDeque<Float>()
    private var audioRecorder: AudioRecorder? = null
    private var recording = false

    var text: String = ""
        set(value) {
            field = value
            invalidate()
        }

    private val sampler = object : Runnable {
        override fun run() {
            if (!recording) return
            levels.addLast(((audioRecorder?.currentRecordMaxAmplitude ?: 0) / 32767f).coerceIn(0.05f, 1f))
            if (levels.size > 20) levels.removeFirst()
            invalidate()
            postDelayed(this, 100)
        }
    }

    fun setAudioRecorder(audioRecorder: AudioRecorder) {
        this.audioRecorder = audioRecorder
    }

    fun startRecord() {
        recording = true
        levels.clear()
        post(sampler)
    }

    fun stopRecord() {
        recording = false
        removeCallbacks(sampler)
        levels.clear()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerY = height / 2f
        canvas.drawText(text, width / 2f, centerY + paint.textSize / 3, paint)
        levels.forEachIndexed { i, level ->
            val offset = (i + 1) * 12f
            val half = level * centerY
            canvas.drawLine(width / 2f - 60 - offset, centerY - half, width / 2f - 60 - offset, centerY + half, paint)
            canvas.drawLine(width / 2f + 60 + offset, centerY - half, width / 2f + 60 + offset, centerY + half, paint)
        }
    }
}
