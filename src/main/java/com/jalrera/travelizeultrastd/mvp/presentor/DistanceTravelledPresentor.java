/*
 * Contract for loading distance travelled and time taken, and for stopping.
 */
package com.jalrera.travelizeultrastd.mvp.presentor;

import android.content.Context;

public interface DistanceTravelledPresentor {
    void getTheDistanceTravelledAndTimetaken(Context context);
    void onStopMvpPresentor();
}
