// Stand-in for AMap's Inner_3dMap_location: the map's own location layer fix (built from the location setting).
package com.autonavi.amap.mapcore;

import android.location.Location;

public class Inner_3dMap_location extends Location {
    private final String city;

    public Inner_3dMap_location(double latitude, double longitude, String city) {
        super("lbs");
        setLatitude(latitude);
        setLongitude(longitude);
        this.city = city;
    }

    public String getCity() { return city; }
}
