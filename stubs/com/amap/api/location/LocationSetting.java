// Stand-in helper for AMap location (com.amap.api.location): the device position comes from the system property
// disco.location = "lat,lng,city,cityCode[,province]" (default 30.6598,104.0657,成都市,028,四川省: 天府广场, in the seed's open city).
package com.amap.api.location;

import java.util.Locale;

public final class LocationSetting {
    public static final String PROPERTY = "disco.location";
    public final double latitude, longitude;
    public final String city, cityCode, province;

    private LocationSetting(String[] p) {
        latitude = Double.parseDouble(p[0].trim());
        longitude = Double.parseDouble(p[1].trim());
        city = p.length > 2 ? p[2].trim() : "";
        cityCode = p.length > 3 ? p[3].trim() : "";
        province = p.length > 4 ? p[4].trim() : city;
    }

    public static LocationSetting read() {
        try {
            return new LocationSetting(System.getProperty(PROPERTY, "").split(","));
        } catch (RuntimeException e) {
            return new LocationSetting(new String[]{"30.6598", "104.0657", "成都市", "028", "四川省"});
        }
    }

    public boolean near(double lat, double lng) {
        return distance(latitude, longitude, lat, lng) < 50000;
    }

    public String coordinates(double lat, double lng) {
        return String.format(Locale.US, "%.5f,%.5f", lat, lng);
    }

    public String addressOf(double lat, double lng) {
        String c = coordinates(lat, lng);
        if (!near(lat, lng)) return c;
        return (province.equals(city) ? "" : province) + city + "(" + c + ")";
    }

    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000.0 * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
