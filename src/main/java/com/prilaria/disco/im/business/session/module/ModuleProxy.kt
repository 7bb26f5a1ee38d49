package com.prilaria.disco.im.business.session.module

import com.netease.nimlib.sdk.msg.model.IMMessage

interface ModuleProxy {
    fun sendMessage(message: IMMessage): Boolean
    fun onInputPanelExpand()
    fun shouldCollapseInputPanel()
    fun isLongClickEnabled(): Boolean
    fun onItemFooterClick(message: IMMessage?)
}
