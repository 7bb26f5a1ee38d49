/*
 * Alipay counts as installed when some activity resolves its alipays view URI. dial opens the
 * dialer with the number filled in, without placing the call, and does nothing for a null context
 * or a blank number.
 */
package com.prilaria.disco.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

object IntentUtil {

    fun checkAliPayInstalled(context: Context): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp"))
        return intent.resolveActivity(context.packageManager) != null
    }

    fun dial(context: Context?, phone: String?) {
        if (context == null || phone.isNullOrBlank()) return
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
