package com.prilaria.disco.ui

import com.prilaria.disco.im.business.reminder.ReminderManager
import io.reactivex.functions.Consumer

internal object UnreadCountConsumer: Consumer<Int> {
    override fun accept(t: Int) {
        ReminderManager.getInstance().updateSessionUnreadNum(t)
    }
}
