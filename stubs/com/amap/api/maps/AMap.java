// Stand-in for AMap's AMap (the map can't render here): keeps markers, camera, UI settings and listeners; draws nothing.
// Camera moves fire OnCameraChangeListener; the location layer asks the LocationSource, or else posts the
// location setting (disco.location) as an Inner_3dMap_location; taps on the MapView hit markers.
package com.amap.api.maps;

import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import com.amap.api.location.LocationSetting;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.autonavi.amap.mapcore.Inner_3dMap_location;
import java.util.ArrayList;
import java.util.List;

public class AMap {
    public interface OnMyLocationChangeListener { void onMyLocationChange(Location location); }
    public interface OnMapLoadedListener { void onMapLoaded(); }
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
        void onCameraChangeFinish(CameraPosition position);
    }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }

    private final MapView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Object layerToken = new Object();
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection(this);
    private final List<Marker> markers = new ArrayList<>();
    private final LocationSource.OnLocationChangedListener layer = this::onMyLocation;
    private CameraPosition camera;
    private MyLocationStyle myLocationStyle;
    private LocationSource locationSource;
    private boolean myLocationEnabled, loaded;
    private OnMyLocationChangeListener myLocationChangeListener;
    private OnMapLoadedListener mapLoadedListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;

    AMap(MapView view) {
        this.view = view;
        LocationSetting s = LocationSetting.read();
        camera = new CameraPosition(new LatLng(s.latitude, s.longitude), 10f);
    }

    float density() { return view.getResources().getDisplayMetrics().density; }
    int width() { return view.getWidth(); }
    int height() { return view.getHeight(); }

    public UiSettings getUiSettings() { return uiSettings; }
    public Projection getProjection() { return projection; }
    public CameraPosition getCameraPosition() { return camera; }
    public MyLocationStyle getMyLocationStyle() { return myLocationStyle; }
    public void setMyLocationStyle(MyLocationStyle style) { myLocationStyle = style; }
    /**
     * Returns every added marker, off-screen ones too; the SDK's method lists only the markers
     * within the current screen.
     */
    public List<Marker> getMapScreenMarkers() { return new ArrayList<>(markers); }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener l) { myLocationChangeListener = l; }
    public void setOnMapLoadedListener(OnMapLoadedListener l) { mapLoadedListener = l; }
    public void setOnCameraChangeListener(OnCameraChangeListener l) { cameraChangeListener = l; }
    public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClickListener = l; }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(this, options);
        markers.add(m);
        return m;
    }

    public void removeMarker(Marker m) { markers.remove(m); }

    public void moveCamera(CameraUpdate update) { setCamera(update.applyTo(camera), true); }

    /**
     * Jumps at once with a single change and finish callback, whereas the SDK animates the move
     * and reports changes during it.
     */
    public void animateCamera(CameraUpdate update) { moveCamera(update); }

    private void setCamera(CameraPosition next, boolean finish) {
        if (next.equals(camera)) return;
        camera = next;
        if (cameraChangeListener == null) return;
        cameraChangeListener.onCameraChange(next);
        if (finish) cameraChangeListener.onCameraChangeFinish(next);
    }

    public boolean isMyLocationEnabled() { return myLocationEnabled; }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) return;
        myLocationEnabled = enabled;
        if (enabled) startLayer();
        else stopLayer();
    }

    public void setLocationSource(LocationSource source) {
        if (myLocationEnabled) stopLayer();
        locationSource = source;
        if (myLocationEnabled) startLayer();
    }

    private void startLayer() {
        if (locationSource != null) {
            locationSource.activate(layer);
            return;
        }
        main.postAtTime(() -> {
            LocationSetting s = LocationSetting.read();
            onMyLocation(new Inner_3dMap_location(s.latitude, s.longitude, s.city));
        }, layerToken, SystemClock.uptimeMillis());
    }

    private void stopLayer() {
        main.removeCallbacksAndMessages(layerToken);
        if (locationSource != null) locationSource.deactivate();
    }

    private void onMyLocation(Location location) {
        if (!myLocationEnabled || location == null) return;
        if (myLocationStyle == null || myLocationStyle.movesCamera())
            moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
        if (myLocationChangeListener != null) myLocationChangeListener.onMyLocationChange(location);
    }

    void onLoaded() {
        if (loaded) return;
        loaded = true;
        if (mapLoadedListener != null) mapLoadedListener.onMapLoaded();
    }

    void pan(float dx, float dy, boolean finish) {
        Point c = new Point(Math.round(width() / 2f - dx), Math.round(height() / 2f - dy));
        if (dx != 0 || dy != 0) setCamera(new CameraPosition(projection.fromScreenLocation(c), camera.zoom), false);
        if (finish && cameraChangeListener != null) cameraChangeListener.onCameraChangeFinish(camera);
    }

    boolean tap(float x, float y) {
        float radius = 24 * density();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker m = markers.get(i);
            LatLng p = m.getPosition();
            if (p == null) continue;
            Point s = projection.toScreenLocation(p);
            if (Math.hypot(s.x - x, s.y - y) <= radius) {
                if (markerClickListener != null) markerClickListener.onMarkerClick(m);
                return true;
            }
        }
        return false;
    }

    void restore(double[] c) { camera = new CameraPosition(new LatLng(c[0], c[1]), (float) c[2]); }

    void destroy() {
        main.removeCallbacksAndMessages(layerToken);
        markers.clear();
        myLocationChangeListener = null;
        mapLoadedListener = null;
        cameraChangeListener = null;
        markerClickListener = null;
    }
}
