/*
 * Supplies a stateless XPopup confirm listener whose confirmation triggers no action.
 */
package com.prilaria.disco.ui.user

import com.lxj.xpopup.interfaces.OnConfirmListener

/**
 * One shared object instance serves every caller, since it holds no state.
 */
internal object MeFragmentOnClickClosure3 : OnConfirmListener {
    override fun onConfirm() { }
}
