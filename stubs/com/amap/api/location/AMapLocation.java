// Stand-in for AMap location's AMapLocation: a position and city taken from LocationSetting (no device).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final LocationSetting s;
    private final boolean needAddress;

    AMapLocation(LocationSetting s, boolean needAddress) {
        super("lbs");
        this.s = s;
        this.needAddress = needAddress;
        setLatitude(s.latitude);
        setLongitude(s.longitude);
        setAccuracy(30f);
        setTime(System.currentTimeMillis());
    }

    /**
     * Always reports success here, unlike the SDK, which returns a nonzero error code when
     * locating fails; district, street and POI fields stay empty.
     */
    public int getErrorCode() { return 0; }
    public String getErrorInfo() { return "success"; }
    public String getBuildingId() { return ""; }
    public String getFloor() { return ""; }
    public String getAddress() { return needAddress ? s.addressOf(s.latitude, s.longitude) : ""; }
    public String getCountry() { return "中国"; }
    public String getProvince() { return s.province; }
    public String getCity() { return s.city; }
    public String getCityCode() { return s.cityCode; }
    public String getDistrict() { return ""; }
    public String getAdCode() { return ""; }
    public String getStreet() { return ""; }
    public String getStreetNum() { return ""; }
    public String getPoiName() { return ""; }
    public String getAoiName() { return ""; }
    public int getGpsAccuracyStatus() { return 1; }
    public int getLocationType() { return 1; }
    public String getLocationDetail() { return "disco.location"; }
}
