package com.jalrera.travelizeultrastd.mvp.views;

public interface DistanceTravelledView {
    void showProgressDialog();
    void dismissProgressDialog();
    /**
     * Distance travelled and time taken arrive as strings, not numbers.
     */
    void afterDistanceTravelledDownlodeSuccess(String distanceTravelled,String timeTaken);
    void afterDistanceTravelledDownlodeFail(String message,String title,boolean terminateApp);
}
