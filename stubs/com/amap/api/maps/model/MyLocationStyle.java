// Stand-in for AMap's MyLocationStyle: types 1-4 move the camera to each fix, 5 and up leave it.
package com.amap.api.maps.model;

public class MyLocationStyle {
    public static final int LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER = 5;
    private int type = 4;
    private long interval = 1000;
    private int radiusFillColor, strokeColor;
    private BitmapDescriptor icon;

    public MyLocationStyle myLocationType(int t) { type = t; return this; }
    public MyLocationStyle interval(long ms) { interval = ms; return this; }
    public MyLocationStyle radiusFillColor(int c) { radiusFillColor = c; return this; }
    public MyLocationStyle strokeColor(int c) { strokeColor = c; return this; }
    public MyLocationStyle myLocationIcon(BitmapDescriptor d) { icon = d; return this; }

    /**
     * AMap's type 1 centres the map only once, but here it counts as moving, like types 2 to 4.
     */
    public boolean movesCamera() { return type >= 1 && type <= 4; }
}
