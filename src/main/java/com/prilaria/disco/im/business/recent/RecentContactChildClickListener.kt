/*
 * Empty child-click handler for the recent-contact list adapter: taps on item child views are
 * accepted and ignored.
 */
package com.prilaria.disco.im.business.recent

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

internal object RecentContactChildClickListener : BaseQuickAdapter.OnItemChildClickListener {
    override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
    }
}
