/*
 * A GridLayoutManager whose canScrollVertically is always false, so the RecyclerView using it
 * never scrolls vertically itself.
 */
package com.prilaria.disco.ui.user.myinformation

import android.content.Context
import android.support.v7.widget.GridLayoutManager

class FullyGridLayoutManager(context: Context?, spanCount: Int, orientation: Int, reverseLayout: Boolean) :
    GridLayoutManager(context, spanCount, orientation, reverseLayout) {

    override fun canScrollVertically(): Boolean = false
}
