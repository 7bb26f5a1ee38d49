// Stand-in for AMap location's AMapLocationClientOption: holds the options; only isNeedAddress changes the answer.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }
    public enum AMapLocationPurpose { SignIn, Transport, Sport }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private AMapLocationPurpose purpose;
    private boolean needAddress = true, onceLocation, onceLocationLatest, wifiScan = true, mockEnable;
    private long interval = 2000;

    public AMapLocationMode getLocationMode() { return locationMode; }
    public void setLocationMode(AMapLocationMode mode) { locationMode = mode; }
    public void setLocationPurpose(AMapLocationPurpose p) { purpose = p; }
    public boolean isNeedAddress() { return needAddress; }
    public void setNeedAddress(boolean b) { needAddress = b; }
    /**
     * Neither setOnceLocation(false) nor the interval makes updates repeat in this stub, while
     * AMap's client keeps locating every interval milliseconds until it is stopped.
     */
    public boolean isOnceLocation() { return onceLocation; }
    public void setOnceLocation(boolean b) { onceLocation = b; }
    public boolean isOnceLocationLatest() { return onceLocationLatest; }
    public void setOnceLocationLatest(boolean b) { onceLocationLatest = b; }
    public boolean isWifiScan() { return wifiScan; }
    public void setWifiScan(boolean b) { wifiScan = b; }
    public boolean isMockEnable() { return mockEnable; }
    public void setMockEnable(boolean b) { mockEnable = b; }
    public long getInterval() { return interval; }
    public void setInterval(long ms) { interval = ms; }
}
