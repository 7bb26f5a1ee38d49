/*
 * Builds a six-column grid of the built-in emoji, one text cell each. A tap inserts that emoji
 * into the attached EditText at the cursor and then tells the listener. Both attachments are
 * optional; without an EditText, a tap only notifies.
 */
package com.prilaria.disco.im.common.emoji

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.GridLayout
import android.widget.TextView

/**
 * 表情面板：点击表情插入到输入框
 */
class EmotionLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : GridLayout(context, attrs) {
    private var editText: EditText? = null
    private var listener: IEmotionSelectedListener? = null

    init {
        columnCount = 6
        LQREmotionKit.emojis.forEach { emoji ->
            addView(TextView(context).apply {
                text = emoji
                textSize = 24f
                setPadding(16, 16, 16, 16)
                setOnClickListener {
                    // selectionStart is -1 when the field has no selection, so it is raised to 0
                    // to insert at the start.
                    editText?.let { it.text.insert(it.selectionStart.coerceAtLeast(0), emoji) }
                    listener?.onEmojiSelected(emoji)
                }
            })
        }
    }

    fun attachEditText(editText: EditText) {
        this.editText = editText
    }

    fun setEmotionSelectedListener(listener: IEmotionSelectedListener) {
        this.listener = listener
    }
}
