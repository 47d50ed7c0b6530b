/*
 * Contract for the meeting list screen: one call downloads the meetings of a date given as a
 * String, another cancels a given meeting. The cancel success callback gets the isAndReschedule
 * flag and a meeting model again, so the caller can go on to reschedule without keeping its own
 * state.
 */
package com.jalrera.travelizeultrastd.mvp.intractor;

import android.content.Context;

import com.jalrera.travelizeultrastd.model.MeetingModel;

import java.util.ArrayList;

/**
 * The meeting list of a date and cancelling a meeting.
 */
public interface MeetingIntractor {
    void reqToCancelTheMeetingFromTheServer(MeetingModel meetingModel, Context context, OnCancelTheMeetingLisner lisner, boolean isAndReschedule);

    void onStopMvpIntractor();

    void reqToServerToGetTheListOfMeetings(Context context, String date, MeetingListDownlodeLisner lisner);

    interface MeetingListDownlodeLisner {
        void OnMeetingListDownlodeSuccess(ArrayList<MeetingModel> meetingModelArrayList);

        void OnMeetingListDownlodeFail(String message, String title, boolean retryAction);
    }

    interface OnCancelTheMeetingLisner {
        void OnMeetingCancelSuccessLisner(String info, boolean isAndReschedule, MeetingModel meetingModel);

        void OnMeetingCancelFailLisner(String message, String title, boolean retryAction);
    }
}
