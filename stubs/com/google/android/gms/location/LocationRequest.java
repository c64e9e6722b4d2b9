// Stand-in for com.google.android.gms.location.LocationRequest (play-services-location): how often
// and how accurately fixes are wanted; FusedLocationProviderApi asks LocationManager for them so.
package com.google.android.gms.location;

public class LocationRequest {
    long interval = 3600000L;
    long fastestInterval = 600000L;
    int priority = 102;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
