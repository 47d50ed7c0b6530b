/*
 * Drives a map screen's route button and its label, backed by a DirectionIntractorImp. A button
 * click shows the progress dialog and asks the interactor to start or end a route. The interactor
 * answers through one of four callbacks, and each of them dismisses the dialog and calls the
 * matching start or end method on the view. The button text is loaded separately, with no dialog
 * and only a success callback.
 */
package com.jalrera.travelizeultrastd.mvp.presentorimp;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.jalrera.travelizeultrastd.mvp.intractor.DirectionIntractor;
import com.jalrera.travelizeultrastd.mvp.intractorimp.DirectionIntractorImp;
import com.jalrera.travelizeultrastd.mvp.presentor.DirectionPresentor;
import com.jalrera.travelizeultrastd.mvp.views.DirectionView;

public class DirectionPresentorImp implements DirectionPresentor, DirectionIntractor.ButtonTextLodeLisner, DirectionIntractor.OnRouteButtonClickResponse {
    public DirectionView directionView = null;
    public DirectionIntractor directionIntractor = null;

    public DirectionPresentorImp(DirectionView directionView) {
        this.directionView = directionView;
        directionIntractor = new DirectionIntractorImp();
    }

    @Override
    public void OnMapButtonClickHappened(Context context, LatLng latLng, String meetingId, String MOT, String clientName, boolean isMockLocEnabled) {
        // Unlike the other presenters in this package, this request has no connectivity check
        // before it, so the dialog is shown and the interactor is called on every click.
        directionView.showProgressDialog();
        directionIntractor.OnRouteButtonClick(context, latLng, meetingId, this, MOT, clientName, isMockLocEnabled);
    }

    @Override
    public void getTheButtontext(Context context) {
        // No progress dialog is shown here, which matches OnButtontextLodeSuccess: it sets the
        // text without dismissing anything.
        directionIntractor.getTheButtonText(context, this);
    }

    @Override
    public void OnButtontextLodeSuccess(String buttonText) {
        directionView.setTheButtonText(buttonText);
    }

    @Override
    public void OnRouteButtonStartRouteSuccess(String message) {
        directionView.dismissProgressDialog();
        directionView.performStartRoute(message);
    }

    @Override
    public void OnRouteButtonStartRouteFail(String message, String title, boolean retryAction) {
        directionView.dismissProgressDialog();
        directionView.performStartRouteFail(message, title, retryAction);

    }

    @Override
    public void OnRouteButtonEndRouteSuccess(String response) {
        directionView.dismissProgressDialog();
        directionView.performEndRoute(response);

    }

    @Override
    public void OnRouteButtonEndRouteFail(String message, String title, boolean retryAction) {
        directionView.dismissProgressDialog();
        directionView.performEndRouteFail(message, title, retryAction);

    }

    @Override
    public void onStopMvpPresentor() {
        directionIntractor.onStopMvpIntractor();
    }

}
