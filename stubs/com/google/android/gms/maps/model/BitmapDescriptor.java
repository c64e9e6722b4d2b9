// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (play-services-maps, replaced by
// the map stand-in in stubs/com/google/android/gms/maps/): a marker image, a bitmap or the default
// marker in a hue (see BitmapDescriptorFactory).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;
    final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }
}
