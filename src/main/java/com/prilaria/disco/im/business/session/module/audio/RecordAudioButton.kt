/*
 * A hold-to-talk button that drives an AudioRecorder from touch events and forwards the recorder's
 * callbacks to an externally set IAudioRecordCallback. Pressing starts recording, moving reports
 * through ISlideTopListener whether the finger is above the cancel line, and releasing or an
 * ACTION_CANCEL completes the recording, discarding it if the finger ended above that line. The
 * flags started, touched and cancelled are shared between touch handling and the recorder
 * callbacks. started becomes true only when the recorder reports onRecordStart, so slide reports
 * and failure forwarding wait for that.
 */
package com.prilaria.disco.im.business.session.module.audio

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.Button

import com.prilaria.disco.im.impl.NimUIKitImpl
import com.netease.nimlib.sdk.media.record.AudioRecorder
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback
import com.netease.nimlib.sdk.media.record.RecordType

import java.io.File

class RecordAudioButton : Button, IAudioRecordCallback {
    /**
     * Distance in pixels above the button's top edge past which the gesture counts as a cancel.
     */
    private val DEFAULT_SLIDE_HEIGHT_CANCEL = 100f
    private lateinit var mAudioMessageHelper: AudioRecorder
    private var cancelled = false
    private var started = false
    private var touched = false
    private var recordAudioListener: ISlideTopListener? = null
    private var iAudioRecordCallback: IAudioRecordCallback? = null

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    private fun initView() {
        // 初始化语音录制
        val options = NimUIKitImpl.getOptions()
        // The recorder reports back to this button, which relays to iAudioRecordCallback.
        mAudioMessageHelper = AudioRecorder(
            context,
            options.audioRecordType,
            options.audioRecordMaxTime,
            this
        )
    }

    /**
     * Always returns true so the button keeps receiving the rest of the gesture after ACTION_DOWN.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touched = true
                onStartAudioRecord()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->                 // 用户松开或父容器强制中断，手势结束
            {
                touched = false
                onEndAudioRecord(isCancelled(this, event))
            }
            MotionEvent.ACTION_MOVE -> {
                touched = true
                cancelAudioRecord(isCancelled(this, event))
            }
            else -> {
            }
        }
        return true
    }

    private fun onStartAudioRecord() {
        mAudioMessageHelper.startRecord()
        // Reset on each press so an upward slide from the previous gesture doesn't suppress the
        // first change report in this one.
        cancelled = false
    }

    /**
     * Notifies the slide listener only when the cancel state actually changes and only after
     * recording has started, so repeated MOVE events produce one report per crossing.
     */
    private fun cancelAudioRecord(cancel: Boolean) {
        if (!started) {
            return
        }

        if (cancelled == cancel) {
            return
        }

        cancelled = cancel
        updateTimerTip(cancel)
    }

    private fun updateTimerTip(cancel: Boolean) {
        if (recordAudioListener != null) {
            recordAudioListener?.onSlideTop(cancel)
        }
    }

    /**
     * Example: if the button's top is at screen y 800, a touch at rawY 700 or less cancels (800 -
     * 100 = 700), while rawY 701 does not.
     */
    private fun isCancelled(view: View, event: MotionEvent): Boolean {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return event.rawY <= location[1] - DEFAULT_SLIDE_HEIGHT_CANCEL
    }

    private fun onEndAudioRecord(cancel: Boolean) {
        // Cleared before completing, so an onRecordFail arriving afterwards is not forwarded.
        started = false
        mAudioMessageHelper.completeRecord(cancel)
    }

    /**
     * 手指上滑取消录音
     */
    interface ISlideTopListener {
        fun onSlideTop(isSlide: Boolean)
    }

    fun setRecordAudioListener(recordAudioListener: ISlideTopListener) {
        this.recordAudioListener = recordAudioListener
    }

    fun setIAudioRecordCallback(iAudioRecordCallback: IAudioRecordCallback) {
        this.iAudioRecordCallback = iAudioRecordCallback
    }

    val audioRecorder: AudioRecorder
        get() = mAudioMessageHelper

    override fun onRecordSuccess(audioFile: File, audioLength: Long, recordType: RecordType) {
        if (iAudioRecordCallback != null) {
            iAudioRecordCallback?.onRecordSuccess(audioFile, audioLength, recordType)
        }
    }

    override fun onRecordReachedMaxTime(maxTime: Int) {
        if (iAudioRecordCallback != null) {
            iAudioRecordCallback?.onRecordReachedMaxTime(maxTime)
        }
    }

    override fun onRecordReady() {
        if (iAudioRecordCallback != null) {
            iAudioRecordCallback?.onRecordReady()
        }
    }

    override fun onRecordCancel() {
        if (iAudioRecordCallback != null) {
            iAudioRecordCallback?.onRecordCancel()
        }
    }

    /**
     * started is set even when the finger has already lifted, but the external callback hears of
     * the start only while the finger is still down.
     */
    override fun onRecordStart(audioFile: File, recordType: RecordType) {
        started = true
        if (!touched) {
            return
        }
        if (iAudioRecordCallback != null) {
            iAudioRecordCallback?.onRecordStart(audioFile, recordType)
        }
    }

    override fun onRecordFail() {
        // Failures reported before onRecordStart or after onEndAudioRecord are dropped.
        if (started && iAudioRecordCallback != null) {
            iAudioRecordCallback?.onRecordFail()
        }
    }
}
