/*
 * Loads the list of ModeOfTravelDataModel entries for a MeetingDetailsView through a
 * MeetingDetailsIntractorImp. reqToGetTheMOT passes a connectivity check, shows the progress
 * dialog and hands itself to the interactor. The success callback gives the view the list, and the
 * fail callback gives it the message, title and retry flag; each dismisses the dialog first.
 * onStopMvpPresentor forwards the stop to the interactor.
 */
package com.jalrera.travelizeultrastd.mvp.presentorimp;

import android.content.Context;

import com.jalrera.travelizeultrastd.model.ModeOfTravelDataModel;
import com.jalrera.travelizeultrastd.mvp.intractor.MeetingDetailsIntractor;
import com.jalrera.travelizeultrastd.mvp.intractorimp.MeetingDetailsIntractorImp;
import com.jalrera.travelizeultrastd.mvp.presentor.MeetingDetailsPresentor;
import com.jalrera.travelizeultrastd.mvp.views.MeetingDetailsView;
import com.jalrera.travelizeultrastd.utils.NetworkUtils;

import java.util.ArrayList;

public class MeetingDetailsPresentorImp implements MeetingDetailsPresentor, MeetingDetailsIntractor.OnMOTDetailsDownlodeLisner {
    public MeetingDetailsIntractor meetingDetailsIntractor = null;
    public MeetingDetailsView meetingDetailsView = null;

    public MeetingDetailsPresentorImp(MeetingDetailsView meetingDetailsView) {
        this.meetingDetailsView = meetingDetailsView;
        meetingDetailsIntractor = new MeetingDetailsIntractorImp();
    }

    @Override
    public void reqToGetTheMOT(Context context) {
        // If the check returns false, no dialog is shown and no callback reaches the view.
        if (NetworkUtils.checkInternetAndOpenDialog(context)) {
            meetingDetailsView.showProgressDialog();
            meetingDetailsIntractor.reqToGetTheMOTListFromTheServer(context, this);
        }

    }

    @Override
    public void onStopMvpPresentor() {
        meetingDetailsIntractor.onStopMvpIntractor();
    }

    @Override
    public void OnMOTListDownlodeSuccess(ArrayList<ModeOfTravelDataModel> list) {
        meetingDetailsView.dismissProgressDialog();
        meetingDetailsView.afterMOTlistDownlodeSuccess(list);
    }

    @Override
    public void OnMOTListDownlodeFail(String message, String title, boolean retryAction) {
        meetingDetailsView.dismissProgressDialog();
        meetingDetailsView.afterMOTlistDownlodeFail(message, title, retryAction);


    }
}
