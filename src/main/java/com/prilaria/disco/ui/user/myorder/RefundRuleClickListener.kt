/*
 * On click, opens a confirm dialog showing the refund rules; confirming hands off to
 * RefundConfirmListener, which reaches the fragment through this listener's fragment property.
 */
package com.prilaria.disco.ui.user.myorder

import android.view.View

import com.prilaria.disco.R
import com.lxj.xpopup.XPopup

internal class RefundRuleClickListener(val fragment: OrderDetailsFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        XPopup.get(fragment.hostActivity)
                .asConfirm("退款规则", fragment.getString(R.string.refund_rule), RefundConfirmListener(this))
                .show()
    }
}
