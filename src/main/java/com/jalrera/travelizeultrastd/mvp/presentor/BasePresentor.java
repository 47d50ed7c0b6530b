package com.jalrera.travelizeultrastd.mvp.presentor;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

/**
 * Check-in and check-out at a map position with its address.
 */
public interface BasePresentor {
void performCheckIn(Context context, LatLng latLng, String address);

    void performCheckOut(Context context, LatLng latLng, String address);
    void onStopMvpPresentor();
}
