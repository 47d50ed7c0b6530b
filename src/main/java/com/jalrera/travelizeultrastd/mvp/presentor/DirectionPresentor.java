package com.jalrera.travelizeultrastd.mvp.presentor;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

public interface DirectionPresentor {
    /**
     * Arguments bind by position; the implementation gives them different names.
     */
    void OnMapButtonClickHappened(Context context, LatLng latLng, String routeId, String status, String reason, boolean isOnline);
    void getTheButtontext(Context context);
    void onStopMvpPresentor();

}
