package com.jalrera.travelizeultrastd.mvp.presentor;

import android.content.Context;

public interface MeetingStatusFragPresentor {
    void validateMeetingStatus(Context context, int selectedMeetingStatus, String followupDate, String followupTime);
    /**
     * Takes the follow-up time before the date, unlike validateMeetingStatus, plus the attachment
     * and remark.
     */
    void reqToUpdateTheMeetingStatusToTheServer(Context context, int selectedMeetingStatus, String followupTime, String followupDate, String attachment, String remark);
    void onStopMvpPresentor();
}
