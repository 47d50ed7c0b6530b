package com.jalrera.travelizeultrastd.utils;

import android.app.Activity;
import android.location.Location;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.List;

/**
 * Takes fixes from the fused provider for one screen. One request at a time: a new
 * getCurrentLatLng replaces the previous one.
 */
public class CurrentLocationUtils {
    public FusedLocationProviderClient fusedLocationClient = null;
    public LocationCallback locationCallback = null;

    //This method will deliver the next fix to the listener; with continuousUpdates false the updates stop after it
    public void getCurrentLatLng(final Activity activity, final boolean continuousUpdates, final LocationResultListener listener) {
        stopLocationUpdates();
        final LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest).setAlwaysShow(true).build();

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
        final LocationCallback callback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                List<Location> locations = locationResult.getLocations();
                if (locations.isEmpty())
                    return;
                // the newest fix of the batch is used
                Location location = locations.get(locations.size() - 1);
                if (!continuousUpdates)
                    stopLocationUpdates();
                listener.locationResult(new LatLng(location.getLatitude(), location.getLongitude()), location.isFromMockProvider());
            }
        };
        locationCallback = callback;

        LocationServices.getSettingsClient(activity).checkLocationSettings(settingsRequest)
                .addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
                    @Override
                    public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                        // stopped or replaced while the settings were being checked
                        if (callback != locationCallback)
                            return;
                        // GPS is off: the user is sent to the settings screen, and the request below
                        // stays registered so the fix arrives once GPS is turned on
                        if (!task.isSuccessful())
                            NetworkUtils.openGpsSettings(activity);
                        fusedLocationClient.requestLocationUpdates(locationRequest, callback, Looper.getMainLooper());
                    }
                });
    }

    //This method will stop the location updates, it is safe to call before any request
    public void stopLocationUpdates() {
        if (fusedLocationClient != null && locationCallback != null)
            fusedLocationClient.removeLocationUpdates(locationCallback);
        locationCallback = null;
    }
}
