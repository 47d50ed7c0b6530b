/*
 * Runs check-in and check-out for a BaseView at a map position and address. Each request first
 * passes a connectivity check, then shows the view's progress dialog and hands itself to a
 * BaseIntractorImp as the listener. The interactor's success or fail callback dismisses the dialog
 * and forwards the result to the matching view method. onStopMvpPresentor passes the stop on to
 * the interactor.
 */
package com.jalrera.travelizeultrastd.mvp.presentorimp;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.jalrera.travelizeultrastd.mvp.intractor.BaseIntractor;
import com.jalrera.travelizeultrastd.mvp.intractorimp.BaseIntractorImp;
import com.jalrera.travelizeultrastd.mvp.presentor.BasePresentor;
import com.jalrera.travelizeultrastd.mvp.views.BaseView;
import com.jalrera.travelizeultrastd.utils.NetworkUtils;

/**
 * Implements both the check-in and the check-out listener, so one instance serves both flows
 * through the same interactor.
 */
public class BasePresentorImp implements BasePresentor, BaseIntractor.CheckInLisner, BaseIntractor.CheckOutLisner {
    public BaseView baseView = null;
    public BaseIntractor baseIntractor = null;

    public BasePresentorImp(BaseView baseView) {
        this.baseView = baseView;
        baseIntractor = new BaseIntractorImp();
    }


    @Override
    public void OnCheckInFailLisner(String message, String title, boolean isRetry) {
        baseView.dismissProgressDialog();
        baseView.afterCheckInFail(message,title,isRetry);

    }

    @Override
    public void OnCheckInSuccesLisner(String info) {
        baseView.dismissProgressDialog();
        baseView.afterCheckInSuccess(info);
    }

    @Override
    public void onStopMvpPresentor() {
        baseIntractor.OnMvpStop();
    }

    @Override
    public void performCheckIn(Context context, LatLng latLng, String address) {
        // When the check returns false, nothing is shown and no request is made, so the view gets
        // no callback.
        if (NetworkUtils.checkInternetAndOpenDialog(context)) {
            baseView.showProgressDialog();
            baseIntractor.reqToPerformCheckInFromServer(this, context, latLng, address);
        }
    }

    @Override
    public void performCheckOut(Context context, LatLng latLng, String address) {
        if (NetworkUtils.checkInternetAndOpenDialog(context)) {
            baseView.showProgressDialog();
            baseIntractor.reqToPerformCheckOutFromServer(this, context, latLng, address);
        }

    }

    @Override
    public void OnCheckOutFailLisner(String message, String title, boolean isRetry) {
        baseView.dismissProgressDialog();
        baseView.afterCheckOutFail(message,title,isRetry);
    }

    @Override
    public void OnCheckOutSuccessLisner(String info) {
        baseView.dismissProgressDialog();
        baseView.afterCheckOutSuccess(info);

    }
}
