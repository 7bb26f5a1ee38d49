/*
 * Shows short toasts through the application context rather than the context passed in.
 */
package com.prilaria.disco.im.common

import android.content.Context
import android.widget.Toast

object ToastHelper {
    fun showToast(context: Context, text: String) = Toast.makeText(context.applicationContext, text, Toast.LENGTH_SHORT).show()
}
