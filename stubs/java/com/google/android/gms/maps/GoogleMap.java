// Stands in for Play services' GoogleMap (Play services need the Play services app, which no machine here has).
// It keeps the camera, markers and listeners; after each camera move it calls the camera-idle listener on the
// main thread, as the real map does once the camera stops. getMarkers and clickMarker let a test tap a marker, as
// a user would on the real map.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final SupportMapFragment fragment;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0);
    private OnCameraIdleListener cameraIdleListener;
    private OnMarkerClickListener markerClickListener;

    GoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
    }

    // The plain map view has one look and no location dot.
    public void setMapType(int type) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // Like the real map, which reports idle once it has loaded at its starting camera.
    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
        postIdle();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position != null ? update.position : fit(update.bounds, update.padding);
        postIdle();
    }

    private void postIdle() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                cameraIdleListener.onCameraIdle();
            }
        });
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public boolean clickMarker(Marker marker) {
        return markerClickListener.onMarkerClick(marker);
    }

    // Centre of the bounds, at the largest zoom (256 dp world tiles, Mercator) at which they fit in the view.
    private CameraPosition fit(LatLngBounds bounds, int padding) {
        LatLng centre = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
        float zoom = camera.zoom;
        View view = fragment.getView();
        if (view != null && view.getWidth() > 2 * padding && view.getHeight() > 2 * padding) {
            double tile = 256 * view.getResources().getDisplayMetrics().density;
            double width = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
            double height = (mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude)) / (2 * Math.PI);
            double scale = Math.min((view.getWidth() - 2 * padding) / tile / width,
                    (view.getHeight() - 2 * padding) / tile / height);
            zoom = (float) Math.min(21, Math.log(scale) / Math.log(2));
        }
        return new CameraPosition(centre, zoom, camera.tilt);
    }

    private static double mercator(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }
}
