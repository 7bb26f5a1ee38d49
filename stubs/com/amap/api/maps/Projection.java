// Stand-in for AMap's Projection: Web Mercator between LatLng and the MapView's pixels, camera target at the view centre.
package com.amap.api.maps;

import android.graphics.Point;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/**
 * Bearing and tilt are not modelled, so these conversions match AMap's only for a map that is
 * neither rotated nor tilted.
 */
public final class Projection {
    private final AMap map;

    Projection(AMap map) { this.map = map; }

    private double world(CameraPosition c) { return 256 * Math.pow(2, c.zoom) * map.density(); }

    private static double mx(double lng) { return (lng + 180) / 360; }

    private static double my(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    public Point toScreenLocation(LatLng p) {
        CameraPosition c = map.getCameraPosition();
        double w = world(c);
        return new Point((int) Math.round((mx(p.longitude) - mx(c.target.longitude)) * w + map.width() / 2.0),
                (int) Math.round((my(p.latitude) - my(c.target.latitude)) * w + map.height() / 2.0));
    }

    public LatLng fromScreenLocation(Point p) {
        CameraPosition c = map.getCameraPosition();
        double w = world(c);
        double x = mx(c.target.longitude) + (p.x - map.width() / 2.0) / w;
        double y = my(c.target.latitude) + (p.y - map.height() / 2.0) / w;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }
}
