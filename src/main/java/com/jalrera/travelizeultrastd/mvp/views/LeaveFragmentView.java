/*
 * Callbacks for a leave list screen: list download and leave cancellation outcomes. Successes
 * receive the list or a message, and failures add title and terminate flag.
 */
package com.jalrera.travelizeultrastd.mvp.views;

import com.jalrera.travelizeultrastd.model.LeaveDataModel;

import java.util.ArrayList;

public interface LeaveFragmentView {
    void showProgressDialog();
    void dismissProgressDialog();
    void afterLeavesListDownlodeSuccess(ArrayList<LeaveDataModel> leaveModels);
    void afterLeavesListDownlodeFail(String message,String title,boolean terminateApp);
    void afterLeaveCancelSuccess(String MSG);
    void afterLeaveCancelFail(String message,String title,boolean terminateApp);
}
