// Stand-in for Play services' LocationRequest (Play services can't run here). Every request is
// served by the GPS provider, so the priority picks nothing; the interval and displacement bound
// how often fixes are handed on.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval = 0;
    long fastestInterval = Long.MAX_VALUE;
    float smallestDisplacement = 0;

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        smallestDisplacement = meters;
        return this;
    }

    // the shortest time between two fixes this request accepts
    long minTime() {
        return Math.min(interval, fastestInterval);
    }
}
