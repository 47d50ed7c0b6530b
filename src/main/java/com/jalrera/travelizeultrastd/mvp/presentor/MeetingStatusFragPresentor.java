package com.jalrera.travelizeultrastd.mvp.presentor;

import android.content.Context;

public interface MeetingStatusFragPresentor {
    void validateMeetingStatus(Context context, int status, String activeFlag, String comment);
    /**
     * Takes the same inputs as validateMeetingStatus, plus acId and wssUniqueID.
     */
    void reqToUpdateTheMeetingStatusToTheServer(Context context, int status, String activeFlag, String comment, String acId, String wssUniqueID);
    void onStopMvpPresentor();
}
