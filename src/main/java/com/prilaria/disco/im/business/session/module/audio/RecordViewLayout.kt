/*
 * Combines a hold-to-record button, a status tip, a waveform view, a playback timer and a max-time
 * panel into one layout that reacts to the recorder's callbacks. Recording start resets state and
 * starts a one-second timer. Success stores the file and either plays it or sends it as an audio
 * message through the container. Reaching the maximum time swaps the bottom layer for a panel with
 * cancel, send and play buttons. The recording and playback timers share one disposable and one
 * millisecond counter, so starting either disposes the other; setContainer must be called before a
 * recording ends, or nothing is sent.
 */
package com.prilaria.disco.im.business.session.module.audio

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.prilaria.core.ext.gone
import com.prilaria.core.ext.invisiable
import com.prilaria.core.ext.visiable
import com.prilaria.disco.im.R
import com.prilaria.disco.im.business.session.audio.AudioPlaybackManager
import com.prilaria.disco.im.business.session.module.Container
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback
import com.netease.nimlib.sdk.media.record.RecordType
import com.netease.nimlib.sdk.msg.MessageBuilder
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * 录音ui组合View
 */
class RecordViewLayout : LinearLayout, RecordAudioButton.ISlideTopListener, IAudioRecordCallback {
     private var mVoiceButton: RecordAudioButton?=null
     private var mVoiceTipView:TextView?=null
     private var mLineWaveVoiceView: LineWaveVoiceView?=null
     private var mPlayTimerView:TextView?=null
     private var mContainer:Container?=null
     /**
      * Set by onRecordSuccess and cleared by onRecordStart, so null means the current recording
      * has not produced a file yet.
      */
     private var mAudioFile:File?=null
     private var audioLength:Long=0
     private var mBottomVoiceLayer:LinearLayout?=null
     private var mMaxTimeLayer:LinearLayout?=null
     /**
      * Zero until onRecordReachedMaxTime stores the limit and reset to zero on each recording
      * start; onRecordSuccess only plays the file when this is non-zero.
      */
     private var mMaxTime = 0

     /**
      * Shared by the recording and playback timers; each timer start disposes whatever this held.
      */
     private var mTimerDisposable: Disposable? = null
     /**
      * Milliseconds counted by the active timer, grown by 1000 per tick and reset when a timer
      * starts.
      */
     private var recordTotalTime: Long = 0
    /**
     * Tells onRecordSuccess, once the max-time panel is shown, whether to play the file instead of
     * sending it.
     */
    private var isPlay = false

    constructor(context: Context?) : this(context, null) {}
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0) {}
    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        mVoiceButton=findViewById(R.id.voice_button)
        mVoiceTipView = findViewById(R.id.voice_status_tv)
        mPlayTimerView = findViewById(R.id.play_timer_tv)
        mLineWaveVoiceView = findViewById(R.id.lineWaveVoiceView)
        mBottomVoiceLayer = findViewById(R.id.bottom_voice_layer)
        mMaxTimeLayer = findViewById(R.id.max_time_layer)
        // Registers this view for slide-up and recorder callbacks; the layout must contain
        // voice_button, because the !! on the waveform line throws otherwise.
        mVoiceButton?.setRecordAudioListener(this)
        //也可以不设置
        mVoiceButton?.setIAudioRecordCallback(this)
        //不需要波形图可以注释
        mLineWaveVoiceView?.setAudioRecorder(mVoiceButton!!.audioRecorder)
        // Cancel only hides the max-time panel and brings back the record button; the stored file
        // and any playback are left as they are.
        findViewById<View>(R.id.cancel_send).setOnClickListener { mMaxTimeLayer?.gone()
            mBottomVoiceLayer?.visiable() }
        findViewById<View>(R.id.send_voice).setOnClickListener {
            // No file yet means onRecordSuccess has not run for this recording; ending the
            // recorder with isPlay cleared lets that callback, if it follows, take its send
            // branch.
            if (mAudioFile == null) {
                isPlay = false
                mVoiceButton!!.audioRecorder.handleEndRecord(true, mMaxTime)
            } else {
                // Stops the preview playback before the file is sent.
                if (AudioPlaybackManager.getInstance().isPlaying) {
                    AudioPlaybackManager.getInstance().stopAudio()
                }
                sendMessage(mAudioFile!!, audioLength)
            }
            mMaxTimeLayer?.gone()
            mBottomVoiceLayer?.visiable()
        }
        findViewById<View>(R.id.play_voice_btn).setOnClickListener {
            // Set before ending the recorder so onRecordSuccess, with mMaxTime non-zero, plays
            // instead of sends.
            isPlay = true
            if (mAudioFile == null) {
                mVoiceButton!!.audioRecorder.handleEndRecord(true, mMaxTime)
            }
            println("****************************************:click play")
            if (mAudioFile != null) {
                playVoice(mAudioFile!!)
            }
        }
    }

    override fun onSlideTop(cancel: Boolean) {
        // Shows the release-to-cancel hint while the finger is slid up and the slide-up-to-cancel
        // hint otherwise.
        mVoiceTipView?.text=if (cancel) "松开手指,取消发送" else "手指上滑,取消发送"
    }

    /**
     * True restores the idle hint and hides the waveform; false shows the waveform and the
     * release-to-end hint.
     */
    private fun setTipsTextView(isDefault: Boolean) {
        if (isDefault) {
            mLineWaveVoiceView?.invisiable()
            mVoiceTipView?.text= "按住 说话"
        } else {
            mLineWaveVoiceView?.visiable()
            mVoiceTipView?.text= "松开 结束"
        }
    }

    /**
     * The file is stored first so the max-time panel's send and play buttons can reuse it.
     * Example: a normal release leaves mMaxTime at 0, so the file is sent at once; after the limit
     * and the play button, mMaxTime is non-zero and isPlay true, so it is played.
     */
    override fun onRecordSuccess(audioFile: File, audioLength: Long, recordType: RecordType) {
        println("****************************************:onRecordSuccess")
        mAudioFile = audioFile
        this.audioLength=audioLength
        setTipsTextView(true)
        cancelTimer()
        if(mMaxTime!=0 && isPlay){
            playVoice(audioFile)
        }else{
            sendMessage(audioFile, audioLength)
        }
    }

    /**
     * Stops any current playback, then plays the file; only onStart reacts, showing the timer view
     * at 00:00 and counting up to the duration from AudioPlaybackManager.
     */
    private fun playVoice(audioFile: File) {
        if (AudioPlaybackManager.getInstance().isPlaying) {
            AudioPlaybackManager.getInstance().stopAudio()
        }
        AudioPlaybackManager.getInstance().
        playAudio(audioFile.absolutePath,object : AudioPlaybackManager.OnPlayingListener{
            override fun onComplete() {
            }

            @SuppressLint("SetTextI18n")
            override fun onStart() {
                mPlayTimerView?.visiable()
                mPlayTimerView?.text="00:00"
                playTimer(AudioPlaybackManager.getDuration(audioFile.absolutePath))
            }

            override fun onStop() {
            }

        })
    }

    /**
     * 此处需要设置sessionType和聊天用户id
     */
    private fun sendMessage(audioFile: File, audioLength: Long) {
        // Because of the safe calls, nothing is built or sent while mContainer or its proxy is
        // null; the message is addressed with the container's account and session type.
        mContainer?.proxy?.sendMessage (MessageBuilder.createAudioMessage(mContainer!!.account, mContainer!!.sessionType, audioFile, audioLength))
    }

    override fun onRecordReachedMaxTime(maxTime: Int) {
        println("****************************************:onRecordReachedMaxTime")
        // Stays non-zero until the next recording starts.
        mMaxTime = maxTime
        // Hides the record controls and shows the panel whose buttons finish the recording.
        mBottomVoiceLayer?.gone()
        mMaxTimeLayer?.visiable()
    }

    override fun onRecordCancel() {
        setTipsTextView(true)
        cancelTimer()
    }

    override fun onRecordReady() {

    }

    override fun onRecordStart(audioFile: File, recordType: RecordType) {
        // Clears the previous recording's limit and file so the max-time buttons act on this
        // recording.
        mMaxTime = 0
        mAudioFile = null
        setTipsTextView(false)
        startTimer()
    }

    override fun onRecordFail() {
        setTipsTextView(true)
        cancelTimer()
    }

    /**
     * 关闭定时器
     */
    private fun cancelTimer() {
        // 关闭音频振幅定时器
        //不需要波形图可以注释
        if (mLineWaveVoiceView != null) {
            // Stops the waveform as well as disposing whichever timer is running.
            mLineWaveVoiceView!!.stopRecord()
        }
        if (mTimerDisposable != null && !mTimerDisposable!!.isDisposed) {
            mTimerDisposable?.dispose()
        }
    }

    /**
     * 开始播放计时器
     */
    @SuppressLint("CheckResult")
    private fun playTimer(maxTime:Int) {
        mTimerDisposable?.dispose()
        recordTotalTime = 0
        // Emits up to maxTime ticks, the first at once and then every second, so the first tick
        // already shows 00:01.
        mTimerDisposable = Observable.intervalRange(0, maxTime.toLong(), 0, 1000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Long> {
                override fun accept(aLong: Long) {
                    recordTotalTime += 1000
                    // Example: maxTime 3500 gives counts 1000, 2000, 3000, 4000; at 4000 the timer
                    // is disposed, yet the text below is still set, showing 00:04.
                    if (recordTotalTime >= maxTime) { // 播放时长到了取消定时器
                        if(mTimerDisposable!=null){
                            mTimerDisposable!!.dispose()
                        }
                    }
                        if (mPlayTimerView != null) {
                            mPlayTimerView!!.text = formatRecordTime(recordTotalTime, maxTime.toLong())
                        }
                }
            })
    }

    @SuppressLint("CheckResult")
    private fun startTimer() {
        // 开启音频振幅定时器
        //不需要波形图可以注释
        if (mLineWaveVoiceView != null) {
            mLineWaveVoiceView!!.startRecord()
        }

        mTimerDisposable?.dispose()
        recordTotalTime = 0
        // The first tick comes after 50 ms and then every second, so the waveform label shows
        // 00:01 almost at once.
        mTimerDisposable = Observable.interval(50, 1000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Long> {
                override fun accept(aLong: Long) {
                    recordTotalTime += 1000
                    // Example: ticks 1 to 60 show 00:01 to 01:00; the 61st gives 61000, which
                    // exceeds 60000 and stops the waveform and this timer.
                    if (recordTotalTime <= 60 * 1000) { // 设置录音的最大时长，时间到了取消定时器
                        if (mLineWaveVoiceView != null) {
                            mLineWaveVoiceView!!.text = formatRecordTime(recordTotalTime, (60 * 1000).toLong())
                        }
                    } else {
                        cancelTimer()
                    }
                }
            })
    }

    /**
     * 录音时间格式化
     *
     * @param recTime time
     * @return 返回录音时间
     */
    private fun formatRecordTime(recTime: Long, maxRecordTime: Long): String {
        // Example: 75000 ms gives minute 1 and second 15, formatted 01:15; seconds wrap every 60.
        val minute = recTime / 1000 / 60
        val s = recTime / 1000 % 60
        return String.format("%02d:%02d", minute, s)
    }
    /**
     * Supplies the account, session type and proxy used by sendMessage.
     */
    fun setContainer(container: Container) {
        mContainer = container
    }

}
