/*
 * A stateless time-picker listener that ignores every selection change, including a null date.
 */
package com.prilaria.disco.ui.main

import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener
import java.util.Date

internal object ArrivalTimeSelectChangeListener : OnTimeSelectChangeListener {
    override fun onTimeSelectChanged(date: Date?) {}
}
