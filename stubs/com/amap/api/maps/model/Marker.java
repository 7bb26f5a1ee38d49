// Stand-in for AMap's Marker: kept by its AMap until removed; a marker set by pixels stays at that screen point.
package com.amap.api.maps.model;

import android.graphics.Point;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.TranslateAnimation;

public final class Marker {
    private final AMap map;
    private LatLng position;
    private Point pixels;
    private Object object;
    private Animation animation;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        position = options.position;
    }

    public LatLng getPosition() {
        return pixels != null ? map.getProjection().fromScreenLocation(pixels) : position;
    }

    public void setPosition(LatLng p) { pixels = null; position = p; }

    public void setPositionByPixels(int x, int y) { pixels = new Point(x, y); }

    public Object getObject() { return object; }

    public void setObject(Object o) { object = o; }

    public void setAnimation(Animation a) { animation = a; }

    /**
     * Jumps at once to where the TranslateAnimation ends, scaled by endFraction, unlike AMap,
     * which moves the marker over the animation's duration.
     */
    public void startAnimation() {
        if (!(animation instanceof TranslateAnimation)) return;
        float f = animation.endFraction();
        if (f == 0f) return;
        LatLng from = getPosition(), to = ((TranslateAnimation) animation).target;
        if (from == null) return;
        setPosition(new LatLng(from.latitude + (to.latitude - from.latitude) * f, from.longitude + (to.longitude - from.longitude) * f));
    }

    public void remove() { map.removeMarker(this); }
}
