/*
 * Binds each tag string into the label_name text view of a row whose layout resource the caller
 * supplies.
 */
package com.prilaria.disco.ui.common

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prilaria.disco.R

/**
 * <pre>
 *     desc   : TA 的主页 - 标签
 * </pre>
 */
class TaLabelAdapter (layoutResId : Int) :BaseQuickAdapter<String,BaseViewHolder>(layoutResId){
    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.label_name,item)
    }
}
