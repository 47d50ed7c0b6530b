package com.jalrera.travelizeultrastd.mvp.views;

import com.jalrera.travelizeultrastd.model.LeaveDataModel;

import java.util.ArrayList;

/**
 * Leave list and cancel callbacks. Success messages come without a title; failures carry a title
 * and a terminate flag.
 */
public interface LeaveFragmentView {
    void showProgressDialog();
    void dismissProgressDialog();
    void afterLeavesListDownlodeSuccess(ArrayList<LeaveDataModel> leaveModels);
    void afterLeavesListDownlodeFail(String TT,String MSG,boolean terminateApp);
    void afterLeaveCancelSuccess(String MSG);
    void afterLeaveCancelFail(String TT,String MSG,boolean terminateApp);
}
