package com.jalrera.travelizeultrastd.mvp.views;

import com.jalrera.travelizeultrastd.model.MeetingModel;

import java.util.ArrayList;

public interface MeetingView {
    void showProgressDialog();
    void dismissProgressDialog();
    void afterMeetingsListDownlodeSuccess(ArrayList<MeetingModel> meetingModels);
    void afterMeetingsListDownlodeFail(String TT,String MSG,boolean terminateApp);
    /**
     * Unlike the other success callbacks, this one also returns the cancelled meeting model and a
     * restart flag.
     */
    void afterMeetingCancelSuccess(String MSG,boolean restartApp,MeetingModel meetingModel);
    void afterMeetingCancelFail(String TT,String MSG,boolean terminateApp);
}
