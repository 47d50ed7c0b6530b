// Stand-in for Play services' LocationServices (Play services can't run here): the clients it
// hands out are served by Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    // only passed to GoogleApiClient.Builder.addApi
    public static final Object API = new Object();

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
