/*
 * Validates the meeting-status screen's input and sends the status to the server through an
 * interactor, relaying the outcome back to the view. The constructor stores the view and creates
 * the interactor, and every method uses both. Validation failures go to a common dialog instead of
 * the view. Uploads run only after the network check passes, with this presenter registered as the
 * interactor's listener.
 */
package com.jalrera.travelizeultrastd.mvp.presentorimp;

import android.content.Context;

import com.jalrera.travelizeultrastd.R;
import com.jalrera.travelizeultrastd.mvp.intractor.MeetingStatusFragmentIntractor;
import com.jalrera.travelizeultrastd.mvp.intractorimp.MeetingStatusFragmentIntractorImp;
import com.jalrera.travelizeultrastd.mvp.presentor.MeetingStatusFragPresentor;
import com.jalrera.travelizeultrastd.mvp.views.MeetingStatusFragView;
import com.jalrera.travelizeultrastd.utils.CommonFunc;
import com.jalrera.travelizeultrastd.utils.NetworkUtils;

public class MeetingStatusFragPresentorImp implements MeetingStatusFragPresentor, MeetingStatusFragmentIntractor.OnMeetingStatusUplodeLisner {

    public MeetingStatusFragView meetingStatusFragView = null;
    public MeetingStatusFragmentIntractor meetingStatusFragmentIntractor = null;

    public MeetingStatusFragPresentorImp(MeetingStatusFragView meetingStatusFragView) {
        this.meetingStatusFragView = meetingStatusFragView;
        meetingStatusFragmentIntractor = new MeetingStatusFragmentIntractorImp();
    }

    @Override
    public void onMeetingStatusUplodeSuccess(String MSG) {
        meetingStatusFragView.afterMeetingStatusAndexpenceUpdatedToServerIsSuccess(MSG);
    }

    /**
     * Hides the progress dialog before handing the view the failure message, the title and whether
     * the app should terminate.
     */
    @Override
    public void onMeetingStatusUplodeFail(String msg, String title, boolean terminateApp) {
        meetingStatusFragView.dismissProgressDialog();
        meetingStatusFragView.afterMeetingStatusAndexpenceUpdatedToServerIsFail(msg,title,terminateApp);
    }

    @Override
    public void validateMeetingStatus(Context context, int selectedMeetingStatus, String followupDate, String followupTime) {
        boolean validationCompleted = false;
        String TT = "", MSG = "";
        // Any status of zero or less asks the user to select one. Status 2 also needs a non-empty
        // follow-up date and then a time, and any other positive status passes directly. For
        // example, status 2 with a date and an empty time shows "Please enter follow-up time".
        if (selectedMeetingStatus > 0) {
            if (selectedMeetingStatus == 2) {
                if (!followupDate.isEmpty()) {
                    if (!followupTime.isEmpty()) {
                        validationCompleted = true;
                    } else {
                        TT = context.getString(R.string.alert);
                        MSG = "Please enter follow-up time";
                    }
                } else {
                    TT = context.getString(R.string.alert);
                    MSG = "Please enter follow-up  date";
                }
            } else {
                validationCompleted = true;
            }
        } else {
            TT = context.getString(R.string.alert);
            MSG = "Please select meeting status";
        }
        if (validationCompleted) {
            meetingStatusFragView.afterMeetingStatusValidationSuccess();
        } else {
            // TT and MSG are filled on every failing branch, so the dialog always has a title and
            // message here.
            CommonFunc.commonDialog(context, TT, MSG, false);
        }
    }

    @Override
    public void reqToUpdateTheMeetingStatusToTheServer(Context context, int selectedMeetingStatus, String followupTime, String followupDate,
                                                       String attachment, String remark) {
        // When the network check fails, no progress dialog is shown, the interactor is not called,
        // and no callback reaches the view.
        if (NetworkUtils.checkInternetAndOpenDialog(context)) {
            meetingStatusFragView.showProgressDialog();
            // Follow-up time is passed before follow-up date, the reverse of the validation
            // method's order.
            meetingStatusFragmentIntractor.reqToUplodeTheMeetingStatusToTheServer(context, selectedMeetingStatus, followupTime, followupDate, this, attachment, remark);
        }
    }

    @Override
    public void onStopMvpPresentor() {
        // Forwards the stop to the interactor.
        meetingStatusFragmentIntractor.onStopMvpIntractor();
    }
}
