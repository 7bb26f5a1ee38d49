/*
 * Switches an input area between the soft keyboard, an emoji panel and an extension panel. Callers
 * create it with with(activity) and chain the bind and set calls; the click and touch listeners
 * installed there drive one toggle. Opening a panel hides the keyboard and the other panel, and
 * pressing the same button again closes it. Lifting a finger on the text field closes both panels.
 * interceptBackPress closes an open panel and returns true only if one was open, so an activity
 * can consume the back press.
 */
package com.prilaria.disco.im.common.emoji

import android.app.Activity
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * 表情面板、扩展面板与软键盘的切换
 */
class EmotionKeyboard private constructor(private val activity: Activity) {
    private var contentView: View? = null
    private var editText: EditText? = null
    private var emotionLayout: View? = null
    private var extendView: View? = null
    private var listener: IShowEmotionKeyboardAndFunListener? = null

    fun bindToContent(view: View) = apply { contentView = view }

    fun bindToEditText(editText: EditText) = apply {
        this.editText = editText
        editText.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) hidePanels()
            // Returning false leaves the touch to the EditText, so it still takes focus and can
            // open the keyboard.
            false
        }
    }

    fun setEmotionLayout(layout: View) = apply { emotionLayout = layout }

    fun setExtendView(view: View) = apply { extendView = view }

    /**
     * Panels are read at click time, not at bind time, so setEmotionLayout and setExtendView may
     * come after the button bindings.
     */
    fun bindToEmotionButton(button: View) = apply { button.setOnClickListener { toggle(emotionLayout, extendView) } }

    fun bindToExtendButton(button: View) = apply { button.setOnClickListener { toggle(extendView, emotionLayout) } }

    fun setIShowEmotionKeyboardAndFunListener(listener: IShowEmotionKeyboardAndFunListener) = apply { this.listener = listener }

    private fun toggle(show: View?, other: View?) {
        if (show?.visibility == View.VISIBLE) {
            show.visibility = View.GONE
            return
        }
        editText?.let {
            (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(it.windowToken, 0)
        }
        other?.visibility = View.GONE
        show?.visibility = View.VISIBLE
        listener?.show()
    }

    private fun hidePanels(): Boolean {
        val shown = emotionLayout?.visibility == View.VISIBLE || extendView?.visibility == View.VISIBLE
        emotionLayout?.visibility = View.GONE
        extendView?.visibility = View.GONE
        return shown
    }

    fun interceptBackPress() = hidePanels()

    interface IShowEmotionKeyboardAndFunListener {
        fun show()
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity) = EmotionKeyboard(activity)
    }
}
