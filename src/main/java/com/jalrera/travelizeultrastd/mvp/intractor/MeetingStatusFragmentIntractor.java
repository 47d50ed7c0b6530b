/*
 * Contract for uploading a meeting outcome together with time, date, attachment and remark.
 */
package com.jalrera.travelizeultrastd.mvp.intractor;

import android.content.Context;

/**
 * Uploads the status of the started meeting (1 Completed, 2 Follow up, 3 Cancelled).
 */
public interface MeetingStatusFragmentIntractor {
    void reqToUplodeTheMeetingStatusToTheServer(Context context, int callStatusIs, String OnTime, String OnDate, OnMeetingStatusUplodeLisner lisner, String attachment, String remark);

    void onStopMvpIntractor();

    interface OnMeetingStatusUplodeLisner {
        void onMeetingStatusUplodeSuccess(String MSG);

        /**
         * This boolean is named terminateApp, where the other fail callbacks name it a retry flag.
         */
        void onMeetingStatusUplodeFail(String message, String title, boolean terminateApp);
    }
}
