// Stand-in for AMap's marker Animation.
package com.amap.api.maps.model.animation;

import android.view.animation.Interpolator;

public abstract class Animation {
    Interpolator interpolator;
    long duration;

    public void setInterpolator(Interpolator i) { interpolator = i; }
    public void setDuration(long ms) { duration = ms; }

    public float endFraction() { return interpolator == null ? 1f : interpolator.getInterpolation(1f); }
}
