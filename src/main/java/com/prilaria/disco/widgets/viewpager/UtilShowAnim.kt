/*
 * Creating one fades the pager in and grows it from 90% to full size over 400 ms.
 */
package com.prilaria.disco.widgets.viewpager

import android.support.v4.view.ViewPager

class UtilShowAnim(pager: ViewPager) {
    init {
        pager.alpha = 0f
        pager.scaleX = 0.9f
        pager.scaleY = 0.9f
        pager.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(400L).start()
    }
}
