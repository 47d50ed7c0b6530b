/*
 * Fetches the distance travelled and the time taken for a DistanceTravelledView through a
 * DistanceTravelledIntractorImp. A request passes a connectivity check, shows the progress dialog
 * and passes itself to the interactor as the listener. The success callback hands both values to
 * the view as strings, and the fail callback hands on the message, title and retry flag; each
 * dismisses the dialog first. onStopMvpPresentor forwards to the interactor's stop method.
 */
package com.jalrera.travelizeultrastd.mvp.presentorimp;

import android.content.Context;

import com.jalrera.travelizeultrastd.mvp.intractor.DistanceTravelledIntractor;
import com.jalrera.travelizeultrastd.mvp.intractorimp.DistanceTravelledIntractorImp;
import com.jalrera.travelizeultrastd.mvp.presentor.DistanceTravelledPresentor;
import com.jalrera.travelizeultrastd.mvp.views.DistanceTravelledView;
import com.jalrera.travelizeultrastd.utils.NetworkUtils;

public class DistanceTravelledPresentorImp implements DistanceTravelledPresentor, DistanceTravelledIntractor.OnDistanceTravelledDownlodeLisner {
    public DistanceTravelledView distanceTravelledView = null;
    public DistanceTravelledIntractor distanceTravelledIntractor = null;

    public DistanceTravelledPresentorImp(DistanceTravelledView distanceTravelledView) {
        this.distanceTravelledView = distanceTravelledView;
        distanceTravelledIntractor = new DistanceTravelledIntractorImp();

    }

    @Override
    public void getTheDistanceTravelledAndTimetaken(Context context) {
        // A false result skips both the dialog and the request, leaving the view without a
        // callback.
        if (NetworkUtils.checkInternetAndOpenDialog(context)) {
            distanceTravelledView.showProgressDialog();
            distanceTravelledIntractor.getDistanceTravelledAndTimeTakenFromTheServer(context, this);
        }
    }

    @Override
    public void onStopMvpPresentor() {
        distanceTravelledIntractor.onStopMvpIntractor();
    }

    @Override
    public void OnDistanceTravelledDownlodeSuccess(String distanceTravelled, String timeTaken) {
        distanceTravelledView.dismissProgressDialog();
        distanceTravelledView.afterDistanceTravelledDownlodeSuccess(distanceTravelled, timeTaken);

    }

    @Override
    public void OnDistanceTravelledDownlodeFail(String message, String title, boolean retryAction) {
        distanceTravelledView.dismissProgressDialog();
        distanceTravelledView.afterDistanceTravelledDownlodeFail(message,title,retryAction);

    }
}
