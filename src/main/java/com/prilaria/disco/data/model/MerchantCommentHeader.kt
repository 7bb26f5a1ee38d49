/*
 * A multi-type list item carrying a comment count and a score.
 */
package com.prilaria.disco.data.model

import com.chad.library.adapter.base.entity.MultiItemEntity

data class MerchantCommentHeader(val count: Long, val score: Float) : MultiItemEntity {
    override fun getItemType(): Int {
        // The constant 2 is this item's view type, used to pick its layout in a multi-type list.
        return 2
    }
}
