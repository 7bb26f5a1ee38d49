// Stand-in for AMap's CameraUpdate: a new target and/or zoom.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition c) {
        float z = zoom == null ? c.zoom : Math.max(3f, Math.min(20f, zoom));
        return new CameraPosition(target == null ? c.target : target, z);
    }
}
