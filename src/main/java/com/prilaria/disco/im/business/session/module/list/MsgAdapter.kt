/*
 * Binds each IM message to one row. Incoming messages align to the start and outgoing ones to the
 * end. Audio, location and other messages show a text line, while image messages hide it and show
 * the attachment picture instead. Taps on the avatar or the body are passed back to the owning
 * panel.
 */
package com.prilaria.disco.im.business.session.module.list

import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment
import com.netease.nimlib.sdk.msg.attachment.FileAttachment
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.prilaria.disco.im.R

/**
 * 聊天消息列表：文字、图片、语音、位置
 */
class MsgAdapter(private val panel: MessageListPanelEx) : BaseQuickAdapter<IMMessage, BaseViewHolder>(R.layout.nim_message_item) {

    override fun convert(helper: BaseViewHolder, item: IMMessage) {
        val incoming = item.direct == MsgDirectionEnum.In
        helper.getView<LinearLayout>(R.id.message_item_body).gravity = if (incoming) Gravity.START else Gravity.END
        val image = helper.getView<ImageView>(R.id.message_item_image)
        val attachment = item.attachment
        // A null text marks the image case and decides which of the text and image views is shown
        // below. Audio duration is divided as milliseconds, so 3500 gives 3".
        val text = when (item.msgType) {
            MsgTypeEnum.audio -> "[语音] ${(attachment as AudioAttachment).duration / 1000}\""
            MsgTypeEnum.location -> "[位置] ${(attachment as LocationAttachment).address}"
            MsgTypeEnum.image -> null
            else -> item.content
        }
        helper.setText(R.id.message_item_content, text)
            .setGone(R.id.message_item_content, text != null)
            .setGone(R.id.message_item_image, text == null)
            .setGone(R.id.message_item_failed, item.status == MsgStatusEnum.fail)
        // Loads the local path first, then the thumbnail path, then the remote url.
        if (text == null) Glide.with(image).load((attachment as FileAttachment).run { path ?: thumbPath ?: url }).into(image)
        // Listeners are set again on every bind because rows are recycled for other messages.
        helper.getView<View>(R.id.message_item_avatar).setOnClickListener { panel.onAvatarClicked(item) }
        helper.getView<View>(R.id.message_item_body).setOnClickListener { panel.onItemClick(item) }
    }
}
