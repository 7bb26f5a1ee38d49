package com.prilaria.disco.im.business.session.audio

import android.media.MediaMetadataRetriever
import android.media.MediaPlayer

class AudioPlaybackManager private constructor() {
    private var player: MediaPlayer? = null
    private var listener: OnPlayingListener? = null

    val isPlaying: Boolean
        get() = player != null

    fun playAudio(path: String, listener: OnPlayingListener) {
        stopAudio()
        this.listener = listener
        player = MediaPlayer().apply {
            try {
                setDataSource(path)
                setOnCompletionListener {
                    release()
                    player = null
                    listener.onComplete()
                }
                prepare()
                start()
            } catch (e: Exception) {
                release()
                return
            }
        }
        listener.onStart()
    }

    fun stopAudio() {
        player?.let {
            it.release()
            player = null
            listener?.onStop()
        }
    }

    interface OnPlayingListener {
        fun onStart()
        fun onStop()
        fun onComplete()
    }

    companion object {
        private val instance = AudioPlaybackManager()

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun getDuration(path: String): Int = MediaMetadataRetriever().run {
            try {
                setDataSource(path)
                extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toIntOrNull() ?: 0
            } catch (e: Exception) {
                0
            } finally {
                release()
            }
        }
    }
}
