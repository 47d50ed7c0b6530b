/*
 * Contract for a map screen's presenter: starting or ending a route from a button click, loading
 * the button's text, and stopping pending work.
 */
package com.jalrera.travelizeultrastd.mvp.presentor;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

public interface DirectionPresentor {
    /**
     * The arguments are passed on to DirectionIntractor.OnRouteButtonClick.
     */
    void OnMapButtonClickHappened(Context context, LatLng latLng, String meetingId, String MOT, String clientName, boolean isMockLocEnabled);
    void getTheButtontext(Context context);
    void onStopMvpPresentor();

}
