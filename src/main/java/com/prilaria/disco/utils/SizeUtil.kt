/*
 * Converts dp to pixels at the system density, rounded: 10 dp at density 1.5 gives 15.
 */
package com.prilaria.disco.utils

import android.content.res.Resources

object SizeUtil {

    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    fun dp2px(dp: Int): Int = dp2px(dp.toFloat())
}
