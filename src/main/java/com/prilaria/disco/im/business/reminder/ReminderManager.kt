package com.prilaria.disco.im.business.reminder

/**
 * 未读数提醒：会话未读数变化时通知注册者（底部导航的消息角标）
 */
class ReminderManager private constructor() {
    private val callbacks = ArrayList<UnreadNumChangedCallback>()

    fun updateSessionUnreadNum(unreadNum: Int) {
        callbacks.toList().forEach { it.onUnreadNumChanged(unreadNum) }
    }

    fun registerUnreadNumChangedCallback(callback: UnreadNumChangedCallback) {
        if (!callbacks.contains(callback)) callbacks.add(callback)
    }

    fun unregisterUnreadNumChangedCallback(callback: UnreadNumChangedCallback) {
        callbacks.remove(callback)
    }

    fun interface UnreadNumChangedCallback {
        fun onUnreadNumChanged(unreadNum: Int)
    }

    companion object {
        private val instance = ReminderManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
