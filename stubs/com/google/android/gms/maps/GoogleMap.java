// Stand-in for com.google.android.gms.maps.GoogleMap (play-services-maps, a renderer that can't run
// on this host; the whole maps library is this package's stand-in). It draws nothing: it keeps what
// the app sets (markers, camera, UI settings, listeners) and moves its camera as a map would,
// telling the camera-change listener on the main looper.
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

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final View view;
    private final UiSettings uiSettings;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private int markersMade;
    private CameraPosition camera;
    private boolean myLocationEnabled;
    private OnCameraChangeListener onCameraChangeListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMarkerDragListener onMarkerDragListener;

    /** The map of a SupportMapFragment, shown in its view. */
    GoogleMap(View view, GoogleMapOptions options) {
        this.view = view;
        uiSettings = options.ui;
        camera = options.camera != null ? options.camera : new CameraPosition(new LatLng(0, 0), 0);
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker("m" + markersMade++, options, markers);
    }

    public void clear() {
        markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.bounds == null ? new CameraPosition(update.target, update.zoom) : fit(update.bounds, update.padding);
        handler.post(() -> {
            if (onCameraChangeListener != null) {
                onCameraChangeListener.onCameraChange(camera);
            }
        });
    }

    /** Nothing is drawn, so the camera is at the end of the animation at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * The camera on the centre of the bounds at the largest zoom (at most 21) that shows them in the
     * map view less the padding, in Web Mercator, where the world is 256 dp wide at zoom 0 and twice
     * as wide at each zoom level up. As a map does, it needs the view laid out.
     */
    private CameraPosition fit(LatLngBounds bounds, int padding) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            throw new IllegalStateException("Map size can't be 0: the map view has not been laid out yet");
        }
        double west = (bounds.southwest.longitude + 180) / 360;
        double east = (bounds.northeast.longitude + 180) / 360;
        double north = mercatorY(bounds.northeast.latitude);
        double south = mercatorY(bounds.southwest.latitude);
        double world = 256 * view.getResources().getDisplayMetrics().density;
        double scale = Math.min(Math.max(1, view.getWidth() - 2 * padding) / (world * (east - west)),
                Math.max(1, view.getHeight() - 2 * padding) / (world * (south - north)));
        double zoom = Math.max(0, Math.min(21, Math.log(scale) / Math.log(2)));
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - (north + south)))));
        return new CameraPosition(new LatLng(latitude, (west + east) * 180 - 180), (float) zoom);
    }

    /** 0 at the top of the Web Mercator world, 1 at its bottom. */
    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }

    /** Called on the main looper once the map view has a size, when the camera can be fitted to bounds. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            handler.post(callback::onMapLoaded);
            return;
        }
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (right > left && bottom > top) {
                    v.removeOnLayoutChangeListener(this);
                    handler.post(callback::onMapLoaded);
                }
            }
        });
    }
}
