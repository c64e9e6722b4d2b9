// Stand-in for com.google.android.gms.maps.CameraUpdate (play-services-maps, replaced by the map
// stand-in of this package): a camera move, to a position and zoom or onto bounds with a padding
// in pixels; GoogleMap.moveCamera carries it out.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}
