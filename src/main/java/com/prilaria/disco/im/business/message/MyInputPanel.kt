/*
 * Connects a chat screen's input controls to a messaging session. The constructor looks up the
 * voice button, then binds the text field, emoji layout, send button and record layout to an
 * emotion keyboard helper. Pressing send builds a text message for the container's account and
 * session type and passes it to the container's proxy. The field is cleared only when that call
 * returns true. The host forwards back presses, destroy and collapse requests to this class.
 * Collapsing and hiding reuse one runnable, posted on the bottom frame, that closes the keyboard,
 * hides the frame and hides the record layout.
 */
package com.prilaria.disco.im.business.message

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import com.prilaria.core.app.Spirit
import com.prilaria.core.ext.addTextChangedListener
import com.prilaria.core.ext.gone
import com.prilaria.core.ext.isVisible
import com.prilaria.core.ext.visiable
import com.prilaria.core.utils.closeKeybord
import com.prilaria.core.utils.openKeybord
import com.prilaria.disco.im.R
import com.prilaria.disco.im.business.session.module.Container
import com.prilaria.disco.im.business.session.module.audio.RecordAudioButton
import com.prilaria.disco.im.business.session.module.audio.RecordViewLayout
import com.prilaria.disco.im.common.emoji.EmotionKeyboard
import com.prilaria.disco.im.common.emoji.EmotionLayout
import com.prilaria.disco.im.common.emoji.IEmotionSelectedListener
import com.prilaria.disco.im.common.emoji.LQREmotionKit
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.model.IMMessage

open class MyInputPanel(
    private val container: Container,
    private val mEditContent: EditText,
    private val mFunctionBottom: FrameLayout,
    private val mBtnSend: Button,
    private val mIvEmo:ImageView,
    private val mElEmotion:EmotionLayout,
    private val mContentView: View,
    private val recordViewLayout:RecordViewLayout,
    private val mIvVoice:ImageView,
    ) {

    /**
     * ----------------- UI ------------------
     */
    private val activity: Activity = container.activity!!
    /**
     * Nullable because findViewById returns null when the bottom frame has no view with that id,
     * so onDestroy and isRecording reach it only through safe calls.
     */
    private val mRecordAudioButton: RecordAudioButton?
    private lateinit var mEmotionKeyboard:EmotionKeyboard

    /**
     * initView reads activity, which is already set only because its declaration sits above this
     * block; Kotlin runs property initializers and init blocks in source order.
     */
    init {
        mRecordAudioButton = mFunctionBottom.findViewById(R.id.voice_button)
        initView()
    }

    private fun initView() {
        mEditContent.addTextChangedListener {  }
        LQREmotionKit.init(activity.applicationContext)
        initEmotionKeyboard()
        recordViewLayout.setContainer(container)
        mElEmotion.attachEditText(mEditContent)
        mElEmotion.setEmotionSelectedListener(object : IEmotionSelectedListener{
            override fun onEmojiSelected(key: String) {
            }

            override fun onStickerSelected(
                categoryName: String,
                stickerName: String,
                stickerBitmapPath: String
            ) {
                Toast.makeText(activity,stickerBitmapPath,Toast.LENGTH_SHORT).show()
            }

        })
        mBtnSend.setOnClickListener {
            onTextMessageSendButtonPressed()
        }

    }

    /**
     * 发送文本消息
     */
    private fun onTextMessageSendButtonPressed() {
        val text = mEditContent.text.toString()
        // TextUtils.isEmpty rejects only length zero, so a whitespace-only entry is still sent.
        if (TextUtils.isEmpty(text)) {
            return
        }
        val message = createTextMessage(text)

        // send message to server and save to db
        val sendResult = container.proxy.sendMessage(message)
        // On a false result the text stays in the field, so the user can press send again without
        // retyping.
        if (sendResult) {
            restoreText(true)
        }
    }

    /**
     * 生成文本消息
     */
    private fun createTextMessage(text: String): IMMessage {
        return MessageBuilder.createTextMessage(container.account, container.sessionType, text)
    }

    /**
     * 清空文本
     */
    private fun restoreText(clear: Boolean) {
        if (clear) {
            mEditContent.setText("")
        }
    }

    /**
     * 表情选择布局的显示、隐藏以及加号布局的显示、隐藏，全在该类中实现
     */
    private fun initEmotionKeyboard() {
        // mIvEmo toggles the emoji layout and mIvVoice is bound as the extend button for
        // recordViewLayout. The content view is bound so the keyboard helper can move it with the
        // keyboard.
        mEmotionKeyboard = EmotionKeyboard.with(activity)
            .bindToContent(mContentView)// 绑定内容布局，用于弹出键盘时底部内容跟着顶起，防遮挡
            .bindToEmotionButton(mIvEmo)// 绑定表情按钮
            .bindToEditText(mEditContent)
            .setEmotionLayout(mElEmotion)
            .bindToExtendButton(mIvVoice)
            .setExtendView(recordViewLayout)
            .setIShowEmotionKeyboardAndFunListener(object :EmotionKeyboard.IShowEmotionKeyboardAndFunListener{
                override fun show() {
                    // The bottom frame can be gone after closeKeyBoardAndLoseFocus, so it is made
                    // visible again before the proxy is told the panel expanded.
                    if (!mFunctionBottom.isVisible) {
                        mFunctionBottom.visiable()
                    }
                    container.proxy.onInputPanelExpand()
                }

            })
    }

    /**
     * 打开软键盘，并获取焦点
     */
    private fun openKeyBoardAndGetFocus() {
        mEditContent.requestFocus()
        openKeybord(mEditContent, Spirit.applicationContext)
    }

    /**
     * 关闭软键盘，且失去焦点
     */
    fun closeKeyBoardAndLoseFocus() {
        mEditContent.clearFocus()
        closeKeybord(mEditContent, Spirit.applicationContext)
        // Hiding the whole bottom frame also hides the emoji and record layouts inside it.
        mFunctionBottom.gone()
    }

    /**
     * 是否拦截返回键
     *
     * @return true为消耗事件
     */
    fun onBackPressedSupport(): Boolean {
        return mEmotionKeyboard.interceptBackPress()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    fun onDestroy() {
        // Releases the recorder only when both the voice button and its recorder exist; otherwise
        // nothing happens.
        mRecordAudioButton?.audioRecorder?.destroyAudioRecorder()
    }

    fun collapse(immediately: Boolean): Boolean {
        var hasCollapse = false
        // Visibility is read before hiding. Hiding is posted, so even with immediately=true both
        // layouts are still visible here. If only the soft keyboard was open, the result is false.
        if (mElEmotion.visibility == View.VISIBLE || recordViewLayout.visibility == View.VISIBLE) {
            hasCollapse = true
        }
        hideAllInputLayout(immediately)
        return hasCollapse
    }

    /**
     * Created on the first call and reused after that, so every post runs the same runnable.
     */
    private var hideAllInputLayoutRunnable: Runnable? = null
    fun hideAllInputLayout(immediately: Boolean) {

            if (hideAllInputLayoutRunnable == null) {
                hideAllInputLayoutRunnable = Runnable {
                    closeKeyBoardAndLoseFocus()
                    recordViewLayout.gone()
                }
            }

            // For example, immediately=false waits the system double-tap timeout. A delay of 0
            // still posts, so the views hide on a later pass of the main loop rather than during
            // this call.
            val delay = if (immediately) 0L else ViewConfiguration.getDoubleTapTimeout().toLong()
            mFunctionBottom.postDelayed(hideAllInputLayoutRunnable, delay)
    }

    fun isRecording(): Boolean {
        // Reports false when the voice button or its recorder is missing.
        return mRecordAudioButton?.audioRecorder?.isRecording ?: false
    }
}
