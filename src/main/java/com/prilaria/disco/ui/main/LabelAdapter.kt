/*
 * Binds a list of plain strings to rows of the given layout, writing each string into the
 * label_name text view.
 */
package com.prilaria.disco.ui.main

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prilaria.disco.R

class LabelAdapter(layoutResId: Int)
    : BaseQuickAdapter<String, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.label_name, item)
    }
}
