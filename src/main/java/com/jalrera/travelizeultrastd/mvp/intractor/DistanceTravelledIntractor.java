/*
 * Contract for reading the distance and time of the started route; both come back as ready
 * Strings, and a failure gives message, title and retry flag.
 */
package com.jalrera.travelizeultrastd.mvp.intractor;

import android.content.Context;

/**
 * Distance travelled and time taken on the started route.
 */
public interface DistanceTravelledIntractor {
    void getDistanceTravelledAndTimeTakenFromTheServer(Context context, OnDistanceTravelledDownlodeLisner listener);

    void onStopMvpIntractor();

    interface OnDistanceTravelledDownlodeLisner {
        void OnDistanceTravelledDownlodeSuccess(String distanceTravelled, String timeTaken);

        void OnDistanceTravelledDownlodeFail(String message, String title, boolean retryAction);
    }
}
