/*
 * Starts the table-details fragment for the request's "ordersId" when invoked from MainActivity;
 * other contexts start nothing but still get "success".
 */
package com.prilaria.disco.router

import android.content.Context

import com.pelnotix.basic.router.RAction
import com.prilaria.disco.ui.MainActivity
import com.prilaria.disco.ui.table.TableDetailsFragment

class TableDetailsAction : RAction() {
    override fun startAction(context: Context, requestData: HashMap<String, Any>): Any {
        if (context is MainActivity) {
            // The value is parsed as an Int, so a missing value or one beyond Int range throws
            // NumberFormatException.
            val ordersId = requestData["ordersId"].toString().toInt()
            context.start(TableDetailsFragment.newInstance(ordersId))
        }
        return "success"
    }
}
