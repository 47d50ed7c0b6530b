/*
 * Contract for loading the mode-of-travel choices; success passes the list and failure passes
 * message, title and retry flag.
 */
package com.jalrera.travelizeultrastd.mvp.intractor;

import android.content.Context;

import com.jalrera.travelizeultrastd.model.ModeOfTravelDataModel;

import java.util.ArrayList;

/**
 * The mode-of-travel list of the meeting details screen.
 */
public interface MeetingDetailsIntractor {
    void onStopMvpIntractor();

    void reqToGetTheMOTListFromTheServer(Context context, OnMOTDetailsDownlodeLisner lisner);

    interface OnMOTDetailsDownlodeLisner {
        void OnMOTListDownlodeSuccess(ArrayList<ModeOfTravelDataModel> list);

        void OnMOTListDownlodeFail(String message, String title, boolean retryAction);
    }
}
