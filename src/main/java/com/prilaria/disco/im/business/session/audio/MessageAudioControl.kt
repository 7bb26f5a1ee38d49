package com.prilaria.disco.im.business.session.audio

import android.content.Context
import android.media.AudioManager
import com.netease.nimlib.sdk.media.player.AudioPlayer
import com.netease.nimlib.sdk.media.player.OnPlayListener

/**
 * 语音消息播放：听筒/扬声器模式
 */
class MessageAudioControl private constructor(private val context: Context) {
    private var earPhoneMode = false
    private var player: AudioPlayer? = null

    fun setEarPhoneModeEnable(enable: Boolean) {
        earPhoneMode = enable
    }

    fun playAudio(path: String, listener: OnPlayListener?) {
        player?.stop()
        player = AudioPlayer(context, path, listener).apply {
            start(if (earPhoneMode) AudioManager.STREAM_VOICE_CALL else AudioManager.STREAM_MUSIC)
        }
    }

    fun stopAudio() {
        player?.stop()
        player = null
    }

    companion object {
        private var instance: MessageAudioControl? = null

        @JvmStatic
        fun getInstance(context: Context) = instance ?: MessageAudioControl(context.applicationContext).also { instance = it }
    }
}
