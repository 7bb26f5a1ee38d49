package com.prilaria.disco.im.business.session.module.list

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.netease.nimlib.sdk.NIMSDK
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import com.prilaria.disco.im.R
import com.prilaria.disco.im.common.ToastHelper
import com.prilaria.disco.im.business.session.audio.MessageAudioControl
import com.prilaria.disco.im.business.session.module.Container

/**
 * 聊天消息列表面板：加载历史、追加收发的消息、刷新消息状态
 */
class MessageListPanelEx(
    private var container: Container,
    rootView: View,
    anchor: IMMessage?,
    recordOnly: Boolean,
    remote: Boolean
) {
    private val adapter = MsgAdapter(this)
    private val recyclerView: RecyclerView = rootView.findViewById(R.id.messageListView)
    private var listener: OnSimpleClickListener? = null

    private val statusObserver = Observer<IMMessage> { message ->
        val index = adapter.data.indexOfFirst { it.uuid == message.uuid }
        if (index >= 0) {
            adapter.data[index] = message
            adapter.notifyItemChanged(index + adapter.headerLayoutCount)
        }
    }

    init {
        recyclerView.layoutManager = LinearLayoutManager(rootView.context)
        recyclerView.adapter = adapter
        NIMSDK.getMsgServiceObserve().observeMsgStatus(statusObserver, true)
        loadMessages(anchor)
    }

    private fun loadMessages(anchor: IMMessage?) {
        val from = anchor ?: MessageBuilder.createEmptyMessage(container.account, container.sessionType, 0)
        NIMSDK.getMsgService().queryMessageListEx(from, QueryDirectionEnum.QUERY_OLD, 20, true)
            .setCallback(object : com.netease.nimlib.sdk.RequestCallback<List<IMMessage>> {
                override fun onSuccess(param: List<IMMessage>?) {
                    adapter.setNewData(ArrayList(param.orEmpty()))
                    scrollToBottom()
                }

                override fun onFailed(code: Int) = ToastHelper.showToast(recyclerView.context, "消息加载失败")

                override fun onException(exception: Throwable?) = ToastHelper.showToast(recyclerView.context, "消息加载失败")
            })
    }

    fun reload(container: Container, anchor: IMMessage?) {
        this.container = container
        loadMessages(anchor)
    }

    fun setSimpleClickListener(listener: OnSimpleClickListener) {
        this.listener = listener
    }

    fun onMsgSend(message: IMMessage) {
        adapter.addData(listOf(message))
        scrollToBottom()
    }

    fun onIncomingMessage(messages: List<IMMessage>) {
        val mine = messages.filter { it.sessionId == container.account && it.sessionType == container.sessionType }
        if (mine.isEmpty()) return
        adapter.addData(mine)
        scrollToBottom()
    }

    fun refreshMessageList() = adapter.notifyDataSetChanged()

    fun receiveReceipt() = refreshMessageList()

    fun scrollToBottom() {
        if (adapter.itemCount > 0) recyclerView.scrollToPosition(adapter.itemCount - 1)
    }

    internal fun onItemClick(message: IMMessage) {
        if (message.msgType == MsgTypeEnum.audio) {
            MessageAudioControl.getInstance(recyclerView.context).playAudio((message.attachment as AudioAttachment).path, null)
        }
        listener?.onItemClick(adapter, message)
    }

    internal fun onAvatarClicked(message: IMMessage) = listener?.onAvatarClicked(recyclerView.context, message)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    fun onResume() {
        NIMSDK.getMsgService().clearUnreadCount(container.account, container.sessionType)
    }

    fun onPause() = MessageAudioControl.getInstance(recyclerView.context).stopAudio()

    fun onDestroy() = NIMSDK.getMsgServiceObserve().observeMsgStatus(statusObserver, false)

    fun onBackPressed() = false

    interface OnSimpleClickListener {
        fun onItemClick(adapter: MsgAdapter, message: IMMessage)
        fun onAvatarClicked(context: Context?, message: IMMessage?)
    }
}
