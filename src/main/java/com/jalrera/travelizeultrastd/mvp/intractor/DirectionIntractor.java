/*
 * Route contract: the screen first asks for the button label, then a click starts or ends the
 * route of a meeting at the given position, passing mode of travel, client name and mock-location
 * flag along. Start and end each answer through their own success and fail callbacks.
 */
package com.jalrera.travelizeultrastd.mvp.intractor;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

/**
 * The route button: its label, and starting or ending the route of a meeting.
 */
public interface DirectionIntractor {
    void getTheButtonText(Context context, ButtonTextLodeLisner listener);

    /**
     * The position is a LatLng, while meeting id, mode of travel and client name are plain
     * Strings.
     */
    void OnRouteButtonClick(Context context, LatLng latLng, String meetingId, OnRouteButtonClickResponse listener, String MOT, String ClientName, boolean isMockLocEnabled);

    void onStopMvpIntractor();

    interface ButtonTextLodeLisner {
        void OnButtontextLodeSuccess(String buttonText);
    }

    interface OnRouteButtonClickResponse {
        void OnRouteButtonStartRouteSuccess(String message);

        void OnRouteButtonStartRouteFail(String message, String title, boolean retryAction);

        void OnRouteButtonEndRouteSuccess(String response);

        void OnRouteButtonEndRouteFail(String message, String title, boolean retryAction);
    }
}
