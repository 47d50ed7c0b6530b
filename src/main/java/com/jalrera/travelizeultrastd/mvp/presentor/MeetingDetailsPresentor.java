/*
 * Contract for requesting the MOT list and stopping pending work.
 */
package com.jalrera.travelizeultrastd.mvp.presentor;

import android.content.Context;

public interface MeetingDetailsPresentor {
    void reqToGetTheMOT(Context context);
    void onStopMvpPresentor();
}
