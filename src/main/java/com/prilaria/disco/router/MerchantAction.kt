/*
 * Starts the bar homepage for the request's "merchantId" when invoked from MainActivity, and
 * returns "success" whether or not anything started.
 */
package com.prilaria.disco.router

import android.content.Context

import com.pelnotix.basic.router.RAction
import com.prilaria.disco.ui.MainActivity
import com.prilaria.disco.ui.main.BarHomepageFragment

class MerchantAction : RAction() {
    override fun startAction(context: Context, requestData: HashMap<String, Any>): Any {
        if (context is MainActivity) {
            // Throws NumberFormatException if the value is absent or not a whole number.
            val merchantId = requestData["merchantId"].toString().toLong()
            context.start(BarHomepageFragment.newInstance(merchantId))
        }
        return "success"
    }
}
