/*
 * Jump curve: rises along a parabola from 0 to 0.5 at input 0.5, then falls along a circular arc
 * to 0 at 1.
 */
package com.prilaria.disco.im.business.session

import android.view.animation.Interpolator

internal object MarkerJumpInterpolator : Interpolator {
    override fun getInterpolation(input: Float): Float {
        return if (input <= 0.5) {
            (-2F * (.5 - input) * (.5 - input) + .5).toFloat()
        } else {
            (0.5 - Math.sqrt((input - 0.5f).toDouble() * (1.5f - input))).toFloat()
        }
    }
}
