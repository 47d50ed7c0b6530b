package com.jalrera.travelizeultrastd.mvp.views;

public interface DistanceTravelledView {
    void showProgressDialog();
    void dismissProgressDialog();
    /**
     * Distance and the per-km rate arrive as strings, not numbers.
     */
    void afterDistanceTravelledDownlodeSuccess(String km,String ratePerKm);
    void afterDistanceTravelledDownlodeFail(String TT,String MSG,boolean terminateApp);
}
