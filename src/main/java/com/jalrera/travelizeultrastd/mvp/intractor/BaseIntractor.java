package com.jalrera.travelizeultrastd.mvp.intractor;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

/**
 * Check-in and check-out at a map position. Fail callbacks take the message first, the title second.
 */
public interface BaseIntractor {
    void OnMvpStop();

    void reqToPerformCheckInFromServer(CheckInLisner lisner, Context context, LatLng latLng, String address);

    void reqToPerformCheckOutFromServer(CheckOutLisner lisner, Context context, LatLng latLng, String address);

    interface CheckInLisner {
        void OnCheckInFailLisner(String message, String title, boolean isRetry);

        void OnCheckInSuccesLisner(String info);
    }

    interface CheckOutLisner {
        void OnCheckOutFailLisner(String message, String title, boolean isRetry);

        void OnCheckOutSuccessLisner(String info);
    }
}
