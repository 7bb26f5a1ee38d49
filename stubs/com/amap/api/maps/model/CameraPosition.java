// Stand-in for AMap's CameraPosition: target and zoom.
package com.amap.api.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    /**
     * No tilt or bearing, unlike AMap's CameraPosition.
     */
    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override public boolean equals(Object o) {
        return o instanceof CameraPosition && ((CameraPosition) o).target.equals(target) && ((CameraPosition) o).zoom == zoom;
    }

    @Override public int hashCode() { return target.hashCode() * 31 + Float.hashCode(zoom); }
}
