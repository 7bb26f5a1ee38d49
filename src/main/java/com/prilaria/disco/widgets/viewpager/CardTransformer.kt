/*
 * Shapes ViewPager pages as a card stack when the type is 1 and resets pages to normal for any
 * other type. setTransformerType returns 3 for the card type and 1 otherwise.
 */
package com.prilaria.disco.widgets.viewpager

import android.support.v4.view.ViewPager
import android.view.View

class CardTransformer : ViewPager.PageTransformer {
    private var type = 0

    fun setTransformerType(type: Int): Int {
        this.type = type
        return if (type == 1) 3 else 1
    }

    override fun transformPage(page: View, position: Float) {
        if (type != 1) {
            page.translationX = 0f
            page.scaleX = 1f
            page.scaleY = 1f
            page.alpha = 1f
            return
        }
        if (position <= 0f) {
            page.translationX = 0f
            page.scaleX = 1f
            page.scaleY = 1f
            page.alpha = 1f + position
        } else {
            val scale = 1f - 0.08f * position
            page.translationX = -page.width * position + page.height * 0.04f * position
            page.scaleX = scale
            page.scaleY = scale
            page.alpha = if (position < 3f) 1f else 0f
        }
    }
}
