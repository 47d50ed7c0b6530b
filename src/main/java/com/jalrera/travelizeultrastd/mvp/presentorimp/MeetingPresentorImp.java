/*
 * Manages the meetings list, backed by a MeetingIntractorImp. Fetching the meetings for a date and
 * cancelling a meeting each pass a connectivity check, show the progress dialog and hand this
 * object to the interactor as the listener. Each callback dismisses the dialog and forwards to the
 * view. The cancel flow sends isAndReschedule and the MeetingModel to the interactor, and its
 * success callback delivers both to the view.
 */
package com.jalrera.travelizeultrastd.mvp.presentorimp;

import android.content.Context;

import com.jalrera.travelizeultrastd.model.MeetingModel;
import com.jalrera.travelizeultrastd.mvp.intractor.MeetingIntractor;
import com.jalrera.travelizeultrastd.mvp.intractorimp.MeetingIntractorImp;
import com.jalrera.travelizeultrastd.mvp.presentor.MeetingPresentor;
import com.jalrera.travelizeultrastd.mvp.views.MeetingView;
import com.jalrera.travelizeultrastd.utils.NetworkUtils;

import java.util.ArrayList;

public class MeetingPresentorImp implements MeetingPresentor, MeetingIntractor.MeetingListDownlodeLisner, MeetingIntractor.OnCancelTheMeetingLisner {
    public MeetingIntractor meetingIntractor = null;
    public MeetingView meetingView = null;

    public MeetingPresentorImp(MeetingView meetingView) {
        this.meetingView = meetingView;
        meetingIntractor = new MeetingIntractorImp();
    }

    @Override
    public void reqToGetTheListOfMeetingsFromPresentor(Context context, String date) {
        // The date string is passed to the interactor as given, without parsing here.
        if (NetworkUtils.checkInternetAndOpenDialog(context)) {
            meetingView.showProgressDialog();
            meetingIntractor.reqToServerToGetTheListOfMeetings(context, date, this);
        }
    }

    @Override
    public void onStopMvpPresentor() {
        meetingIntractor.onStopMvpIntractor();
    }

    @Override
    public void reqToCancelTheMeeting(MeetingModel meetingModel, Context context, boolean isAndReschedule) {
        if (NetworkUtils.checkInternetAndOpenDialog(context)) {
            meetingView.showProgressDialog();
            meetingIntractor.reqToCancelTheMeetingFromTheServer(meetingModel, context, this, isAndReschedule);
        }
    }

    /**
     * The MeetingModel and flag received here go to the view unchanged, alongside the info string;
     * the fail callback carries neither.
     */
    @Override
    public void OnMeetingCancelSuccessLisner(String info, boolean isAndReschedule, MeetingModel meetingModel) {
        meetingView.dismissProgressDialog();
        meetingView.afterMeetingCancelSuccess(info, isAndReschedule, meetingModel);

    }

    @Override
    public void OnMeetingCancelFailLisner(String message, String title, boolean retryAction) {
        meetingView.dismissProgressDialog();
        meetingView.afterMeetingCancelFail(message, title, retryAction);
    }

    @Override
    public void OnMeetingListDownlodeSuccess(ArrayList<MeetingModel> meetingModelArrayList) {
        meetingView.dismissProgressDialog();
        meetingView.afterMeetingsListDownlodeSuccess(meetingModelArrayList);

    }

    @Override
    public void OnMeetingListDownlodeFail(String message, String title, boolean retryAction) {
        meetingView.dismissProgressDialog();
        meetingView.afterMeetingsListDownlodeFail(message, title, retryAction);
    }
}
