/*
 * Opens the request's "url" in a web-view fragment when invoked from MainActivity, and returns
 * "success" either way.
 */
package com.prilaria.disco.router

import android.content.Context

import com.pelnotix.basic.router.RAction
import com.pelnotix.basic.ui.SimpleWebViewFragment
import com.prilaria.disco.ui.MainActivity

class BrowserAction : RAction() {
    override fun startAction(context: Context, requestData: HashMap<String, Any>): Any {
        if (context is MainActivity) {
            // A missing "url" key becomes the text "null", because toString on a null value
            // returns "null".
            val url = requestData["url"].toString()
            context.start(SimpleWebViewFragment.newInstance(url))
        }
        return "success"
    }
}
