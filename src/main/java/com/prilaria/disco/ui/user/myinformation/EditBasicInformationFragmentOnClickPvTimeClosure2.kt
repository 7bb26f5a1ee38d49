/*
 * Listens for time-picker selection changes and ignores each one, so scrolling the picker triggers
 * no action.
 */
package com.prilaria.disco.ui.user.myinformation

import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener

import java.util.Date

internal object EditBasicInformationFragmentOnClickPvTimeClosure2 : OnTimeSelectChangeListener {
    override fun onTimeSelectChanged(date: Date?) {
    }
}
