package com.prilaria.disco.im.api.model.session

import com.netease.nimlib.sdk.msg.model.IMMessage

interface CustomPushContentProvider {
    fun getPushContent(message: IMMessage): String?
    fun getPushPayload(message: IMMessage): Map<String, Any>?
}
