package com.prilaria.disco.ui.main

import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener
import java.util.Date

internal object PredetermineFragmentOnClickPvTimeClosure2 : OnTimeSelectChangeListener {
    override fun onTimeSelectChanged(date: Date?) {}
}
