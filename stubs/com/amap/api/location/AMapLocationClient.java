// Stand-in for AMap location's AMapLocationClient: startLocation delivers the LocationSetting position
// (system property disco.location) to the listener on the main looper; stopLocation/onDestroy cancel pending deliveries.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class AMapLocationClient {
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean destroyed;

    public AMapLocationClient(Context context) {}

    public void setLocationListener(AMapLocationListener l) { listener = l; }

    public void setLocationOption(AMapLocationClientOption o) { if (o != null) option = o; }

    public void startLocation() {
        if (destroyed) return;
        main.postAtTime(() -> {
            if (!destroyed && listener != null) listener.onLocationChanged(new AMapLocation(LocationSetting.read(), option.isNeedAddress()));
        }, this, SystemClock.uptimeMillis());
    }

    public void stopLocation() { main.removeCallbacksAndMessages(this); }

    public void onDestroy() {
        stopLocation();
        destroyed = true;
        listener = null;
    }
}
