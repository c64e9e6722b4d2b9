// Stand-in for com.google.android.gms.location.LocationListener (play-services-location): what the
// fused location provider hands each fix to.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
