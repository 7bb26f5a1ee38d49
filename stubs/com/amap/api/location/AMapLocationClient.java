// Stand-in for AMap location's AMapLocationClient: startLocation delivers the LocationSetting position
// (system property disco.location) to the listener once on the main looper; stopLocation/onDestroy cancel a pending delivery.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class AMapLocationClient {
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean destroyed, pending;

    public AMapLocationClient(Context context) {}

    public void setLocationListener(AMapLocationListener l) { listener = l; }

    public void setLocationOption(AMapLocationClientOption o) { if (o != null) option = o; }

    public void startLocation() {
        if (destroyed || pending) return;
        pending = true;
        main.postAtTime(() -> {
            pending = false;
            if (listener != null) listener.onLocationChanged(new AMapLocation(LocationSetting.read(), option.isNeedAddress()));
        }, this, SystemClock.uptimeMillis());
    }

    public void stopLocation() {
        main.removeCallbacksAndMessages(this);
        pending = false;
    }

    public void onDestroy() {
        stopLocation();
        destroyed = true;
        listener = null;
    }
}
