/*
 * Manages the leave list screen, backed by a LeaveFragmentIntrImp. Loading the list and cancelling
 * a leave each pass a connectivity check, show the progress dialog and hand this object to the
 * interactor as the listener. The list callbacks and the cancel callbacks each dismiss the dialog,
 * then call the view's matching success or fail method. reqToMVPOnStop forwards to the
 * interactor's mvpOnStop.
 */
package com.jalrera.travelizeultrastd.mvp.presentorimp;

import android.content.Context;

import com.jalrera.travelizeultrastd.model.LeaveDataModel;
import com.jalrera.travelizeultrastd.mvp.intractor.LeaveFragIntrector;
import com.jalrera.travelizeultrastd.mvp.intractorimp.LeaveFragmentIntrImp;
import com.jalrera.travelizeultrastd.mvp.presentor.LeaveFragPresentor;
import com.jalrera.travelizeultrastd.mvp.views.LeaveFragmentView;
import com.jalrera.travelizeultrastd.utils.NetworkUtils;

import java.util.ArrayList;

/**
 * Implements both listeners, so one instance receives both list and cancel results, and both flows
 * use the view's progress dialog.
 */
public class LeaveFragPresentorImp implements LeaveFragPresentor, LeaveFragIntrector.LeaveListLoadLisner, LeaveFragIntrector.LeaveCancelLisner {
    public LeaveFragmentView leaveFragmentView = null;
    public LeaveFragIntrector leaveFragIntrector = null;

    public LeaveFragPresentorImp(LeaveFragmentView leaveFragmentView) {
        this.leaveFragmentView = leaveFragmentView;
        leaveFragIntrector = new LeaveFragmentIntrImp();
    }

    @Override
    public void reqToLodeTheLeaveList(Context context) {
        if (NetworkUtils.checkInternetAndOpenDialog(context)) {
            leaveFragmentView.showProgressDialog();
            leaveFragIntrector.postToDOwnlodeTheLeaveListFromServer(context, this);

        }
    }

    @Override
    public void reqToCancelTheLeave(String LeaveID, Context context) {
        // A false check leaves the dialog hidden and sends nothing, so no cancel callback follows.
        if (NetworkUtils.checkInternetAndOpenDialog(context)) {
            leaveFragmentView.showProgressDialog();
            leaveFragIntrector.postReqToCancelLeaveFromServer(LeaveID, this, context);
        }
    }

    @Override
    public void reqToMVPOnStop() {
        leaveFragIntrector.mvpOnStop();
    }

    /**
     * The success result is a single message string, while failure adds a title and a retry flag.
     */
    @Override
    public void OnLeaveCancelSuccess(String msg) {
        leaveFragmentView.dismissProgressDialog();
        leaveFragmentView.afterLeaveCancelSuccess(msg);


    }

    @Override
    public void OnLeaveCancelFail(String msg, String title, boolean retry) {
        leaveFragmentView.dismissProgressDialog();
        leaveFragmentView.afterLeaveCancelFail(msg, title, retry);
    }

    @Override
    public void OnLeaveListLoadSuccess(ArrayList<LeaveDataModel> list) {
        leaveFragmentView.dismissProgressDialog();
        leaveFragmentView.afterLeavesListDownlodeSuccess(list);
    }

    @Override
    public void OnLeaveListLoadfail(String msg, String title, boolean retry) {
        leaveFragmentView.dismissProgressDialog();
        leaveFragmentView.afterLeavesListDownlodeFail(msg, title, retry);
    }
}
