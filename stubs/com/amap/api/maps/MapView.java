// Stand-in for AMap's MapView: a plain FrameLayout holding an AMap; reports the map loaded after onCreate,
// saves/restores the camera, turns drags into camera moves and taps into marker clicks. Draws no map.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import com.amap.api.maps.model.CameraPosition;

public class MapView extends FrameLayout {
    private static final String CAMERA = "amap.camera";
    private AMap map;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) { super(context); }

    public MapView(Context context, AttributeSet attrs) { super(context, attrs); }

    public AMap getMap() {
        if (map == null) map = new AMap(this);
        return map;
    }

    public void onCreate(Bundle state) {
        AMap m = getMap();
        double[] c = state == null ? null : state.getDoubleArray(CAMERA);
        if (c != null) m.restore(c);
        new Handler(Looper.getMainLooper()).post(m::onLoaded);
    }

    /**
     * Empty in this stub, as is onPause, while AMap's MapView resumes and pauses its map rendering
     * in these calls.
     */
    public void onResume() {}

    public void onPause() {}

    public void onDestroy() { if (map != null) map.destroy(); }

    public void onSaveInstanceState(Bundle out) {
        CameraPosition c = getMap().getCameraPosition();
        out.putDoubleArray(CAMERA, new double[]{c.target.latitude, c.target.longitude, c.zoom});
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        AMap m = getMap();
        // Only one-finger drags and taps are handled here; AMap's MapView also zooms and rotates
        // on multi-touch gestures.
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = e.getX();
                downY = lastY = e.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(e.getX() - downX, e.getY() - downY) > 8 * getResources().getDisplayMetrics().density) dragging = true;
                if (dragging) m.pan(e.getX() - lastX, e.getY() - lastY, false);
                lastX = e.getX();
                lastY = e.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) m.pan(e.getX() - lastX, e.getY() - lastY, true);
                else if (!m.tap(e.getX(), e.getY())) performClick();
                return true;
            default:
                return super.onTouchEvent(e);
        }
    }
}
