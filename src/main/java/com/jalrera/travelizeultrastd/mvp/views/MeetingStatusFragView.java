/*
 * Callbacks for meeting status: validation success, then server update success or failure, plus
 * progress display.
 */
package com.jalrera.travelizeultrastd.mvp.views;

public interface MeetingStatusFragView {
    void showProgressDialog();
    void dismissProgressDialog();
    void afterMeetingStatusValidationSuccess();
    void afterMeetingStatusAndexpenceUpdatedToServerIsSuccess(String msg);
    void afterMeetingStatusAndexpenceUpdatedToServerIsFail(String message,String title,boolean terminateApp);
}
