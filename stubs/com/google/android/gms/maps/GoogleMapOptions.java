// Stand-in for com.google.android.gms.maps.GoogleMapOptions (play-services-maps, replaced by the
// map stand-in of this package): a map's first camera and UI settings.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Keeps the first camera and five UI switches in package fields; unlike the Maps SDK class, it has
 * no getters and no other options.
 */
public final class GoogleMapOptions {
    final UiSettings ui = new UiSettings();
    CameraPosition camera;

    public GoogleMapOptions compassEnabled(boolean enabled) {
        ui.compassEnabled = enabled;
        return this;
    }

    public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
        ui.zoomControlsEnabled = enabled;
        return this;
    }

    public GoogleMapOptions mapToolbarEnabled(boolean enabled) {
        ui.mapToolbarEnabled = enabled;
        return this;
    }

    public GoogleMapOptions zoomGesturesEnabled(boolean enabled) {
        ui.zoomGesturesEnabled = enabled;
        return this;
    }

    public GoogleMapOptions rotateGesturesEnabled(boolean enabled) {
        ui.rotateGesturesEnabled = enabled;
        return this;
    }

    public GoogleMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }
}
