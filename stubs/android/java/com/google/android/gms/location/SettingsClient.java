// Stand-in for Play services' SettingsClient (Play services can't run here): location settings
// are satisfied when Android's GPS provider is on.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;

public class SettingsClient {
    private final LocationManager locationManager;

    SettingsClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Ignores the request, unlike Play services, which checks what the request needs; here the GPS
     * provider alone decides the outcome.
     */
    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        if (!locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER))
            return Task.forException(new ApiException(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE, "This device has no GPS"));
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            return Task.forException(new ResolvableApiException(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "GPS is off"));
        return Task.forResult(new LocationSettingsResponse());
    }
}
