// Stand-in for com.google.android.gms.maps.model.LatLng (play-services-maps, replaced by the map
// stand-in in stubs/com/google/android/gms/maps/): a position in degrees, latitude clamped to
// [-90, 90] and longitude wrapped to [-180, 180).
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90, Math.min(90, latitude));
        this.longitude = longitude >= -180 && longitude < 180 ? longitude : ((longitude - 180) % 360 + 360) % 360 - 180;
    }
}
