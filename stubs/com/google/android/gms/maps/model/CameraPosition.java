// Stand-in for com.google.android.gms.maps.model.CameraPosition (play-services-maps, replaced by the
// map stand-in in stubs/com/google/android/gms/maps/): where the map's camera points and its zoom.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
        return new CameraPosition(target, zoom);
    }
}
