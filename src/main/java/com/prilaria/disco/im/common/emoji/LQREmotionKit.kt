/*
 * Holds the fixed emoji list shown by EmotionLayout and a context that is set through init.
 */
package com.prilaria.disco.im.common.emoji

import android.content.Context

/**
 * 表情库：内置的emoji表情
 */
object LQREmotionKit {
    val emojis = listOf("😀", "😂", "😍", "😘", "😎", "😭", "😡", "👍", "👏", "🙏", "🍺", "🎉")
    var context: Context? = null
        private set

    fun init(context: Context) {
        this.context = context
    }
}
