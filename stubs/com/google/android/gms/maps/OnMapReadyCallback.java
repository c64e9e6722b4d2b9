// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (play-services-maps, replaced by the
// map stand-in of this package).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
