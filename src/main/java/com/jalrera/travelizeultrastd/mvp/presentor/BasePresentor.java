package com.jalrera.travelizeultrastd.mvp.presentor;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

/**
 * Check-in and check-out at a map position for the given conId.
 */
public interface BasePresentor {
void performCheckIn(Context context, LatLng latLng, String conId);

    void performCheckOut(Context context, LatLng latLng, String conID);
    void onStopMvpPresentor();
}
