/*
 * Base for actions that take a context and request data map and return a result.
 */
package com.pelnotix.basic.router

import android.content.Context

abstract class RAction {
    abstract fun startAction(context: Context, requestData: HashMap<String, Any>): Any
}
