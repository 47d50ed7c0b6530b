package com.jalrera.travelizeultrastd.mvp.views;

/**
 * Check-in and check-out callbacks; each failure carries a message, title and terminate flag.
 */
public interface BaseView {
    void showProgressDialog();
    void dismissProgressDialog();
    void afterCheckInSuccess(String msg);
    void afterCheckInFail(String message,String title,boolean terminateApp);
    void afterCheckOutSuccess(String msg);
    void afterCheckOutFail(String message,String title,boolean terminateApp);
}
