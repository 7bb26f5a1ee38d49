/*
 * Shows an online label only for the signed-in account; any other account gets null.
 */
package com.prilaria.disco.im.event

import com.prilaria.disco.im.IMCache
import com.prilaria.disco.im.api.model.main.OnlineStateContentProvider

class DemoOnlineStateContentProvider : OnlineStateContentProvider {
    override fun getSimpleDisplay(account: String) = if (account == IMCache.getAccount()) "在线" else null
}
