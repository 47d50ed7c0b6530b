package com.jalrera.travelizeultrastd.mvp.views;

/**
 * Check-in and check-out callbacks; each failure carries a title, message and terminate flag.
 */
public interface BaseView {
    void showProgressDialog();
    void dismissProgressDialog();
    void afterCheckInSuccess(String msg);
    void afterCheckInFail(String TT,String MSG,boolean terminateApp);
    void afterCheckOutSuccess(String msg);
    void afterCheckOutFail(String TT,String MSG,boolean terminateApp);
}
