/*
 * Callbacks for downloading modes of travel, with progress display; failure carries message, title
 * and whether to terminate the app.
 */
package com.jalrera.travelizeultrastd.mvp.views;

import com.jalrera.travelizeultrastd.model.ModeOfTravelDataModel;

import java.util.ArrayList;

public interface MeetingDetailsView {
    void showProgressDialog();
    void dismissProgressDialog();
    void afterMOTlistDownlodeSuccess(ArrayList<ModeOfTravelDataModel> modesOfTravelModels);
    void afterMOTlistDownlodeFail(String message, String title, boolean terminateTheApp);
}
