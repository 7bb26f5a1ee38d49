/*
 * A stateless click listener that ignores every click it receives.
 */
package com.prilaria.disco.ui.main

import android.view.View

internal object ArrivalTimeCancelClickListener : View.OnClickListener {
    override fun onClick(v: View?) {}

}
