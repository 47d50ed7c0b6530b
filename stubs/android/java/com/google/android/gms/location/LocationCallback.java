// Stand-in for Play services' LocationCallback (Play services can't run here); apps override it.
package com.google.android.gms.location;

public class LocationCallback {
    public void onLocationResult(LocationResult locationResult) {
    }
}
