package com.jalrera.travelizeultrastd.mvp.views;

import com.jalrera.travelizeultrastd.model.MeetingModel;

import java.util.ArrayList;

public interface MeetingView {
    void showProgressDialog();
    void dismissProgressDialog();
    void afterMeetingsListDownlodeSuccess(ArrayList<MeetingModel> meetingModels);
    void afterMeetingsListDownlodeFail(String message,String title,boolean terminateApp);
    /**
     * Unlike the other success callbacks, this one also returns the cancelled meeting model and a
     * reschedule flag.
     */
    void afterMeetingCancelSuccess(String MSG,boolean isAndReschedule,MeetingModel meetingModel);
    void afterMeetingCancelFail(String message,String title,boolean terminateApp);
}
