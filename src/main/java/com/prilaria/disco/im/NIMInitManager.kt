package com.prilaria.disco.im

import com.netease.nimlib.sdk.NIMSDK
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.prilaria.disco.im.business.reminder.ReminderManager

/**
 * 消息提醒：最近会话变化时刷新未读数
 */
class NIMInitManager private constructor() {

    private val recentContactObserver = Observer<List<RecentContact>> {
        ReminderManager.getInstance().updateSessionUnreadNum(NIMSDK.getMsgService().totalUnreadCount)
    }

    fun init(register: Boolean) {
        NIMSDK.getMsgServiceObserve().observeRecentContact(recentContactObserver, register)
    }

    companion object {
        private val instance = NIMInitManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
