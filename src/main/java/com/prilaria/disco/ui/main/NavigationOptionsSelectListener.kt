/*
 * Serves as a picker option-select listener whose callback ignores every selection, so choosing an
 * option triggers nothing.
 */
package com.prilaria.disco.ui.main

import android.view.View
import com.bigkoo.pickerview.listener.OnOptionsSelectListener

object NavigationOptionsSelectListener : OnOptionsSelectListener{

    override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
    }
}
