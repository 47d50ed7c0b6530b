/*
 * Contract for loading the meetings for a date string, cancelling a meeting with a reschedule
 * flag, and stopping pending work.
 */
package com.jalrera.travelizeultrastd.mvp.presentor;

import android.content.Context;

import com.jalrera.travelizeultrastd.model.MeetingModel;

public interface MeetingPresentor {
void reqToGetTheListOfMeetingsFromPresentor(Context context, String date);
    void onStopMvpPresentor();
    void reqToCancelTheMeeting(MeetingModel meetingModel, Context context, boolean isAndReschedule);
}
