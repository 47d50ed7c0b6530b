/*
 * Handles the leave application screen, backed by a LeaveApplyInteractorImp. It loads the leave
 * types and posts an application. Each of these requests sits behind a connectivity check; when
 * the check passes, it shows the progress dialog and sets this object as the listener. The
 * matching success or fail callback then dismisses the dialog and forwards to the view. Form
 * validation runs here alone, with no network call and no dialog. It reports either through
 * CommonFunc alert dialogs or through the view's validation-success method.
 */
package com.jalrera.travelizeultrastd.mvp.presentorimp;

import android.content.Context;
import android.view.View;

import com.jalrera.travelizeultrastd.R;
import com.jalrera.travelizeultrastd.model.LeaveTypeDataModel;
import com.jalrera.travelizeultrastd.mvp.intractor.LeaveApplyInteractor;
import com.jalrera.travelizeultrastd.mvp.intractorimp.LeaveApplyInteractorImp;
import com.jalrera.travelizeultrastd.mvp.presentor.LeaveApplyPresentor;
import com.jalrera.travelizeultrastd.mvp.views.LeaveApplyView;
import com.jalrera.travelizeultrastd.utils.CommonFunc;
import com.jalrera.travelizeultrastd.utils.NetworkUtils;

import java.text.ParseException;
import java.util.ArrayList;

public class LeaveApplyPresentorImp implements LeaveApplyPresentor, LeaveApplyInteractor.OnLeaveApplyLisner, LeaveApplyInteractor.OnLeaveTypePostLisner {
    public LeaveApplyInteractor leaveApplyInteractor = null;
    public LeaveApplyView leaveApplyView = null;

    public LeaveApplyPresentorImp(LeaveApplyView leaveApplyView) {
        leaveApplyInteractor = new LeaveApplyInteractorImp();
        this.leaveApplyView = leaveApplyView;
    }

    @Override
    public void reqToPostLeaveDataFromPresentor(Context context, String leaveTypeID, String fromDate, String toDate, String reason) {
        if (NetworkUtils.checkInternetAndOpenDialog(context)) {
            leaveApplyView.showProgressDialog();
            leaveApplyInteractor.reqToPostLeaveApplyFromInteractor(context, leaveTypeID, fromDate, toDate, reason, this);
        }
    }

    @Override
    public void reqToPostLeaveType(Context context) {
        if (NetworkUtils.checkInternetAndOpenDialog(context)) {
            leaveApplyView.showProgressDialog();
            leaveApplyInteractor.reqToPostDownlodeLeaveTypesFromIntractor(context, this);
        }
    }

    @Override
    public void reqToValidateLeaveApplyInPresentorOnly(Context context, View leaveTypeSpinner, int leaveTypeID, String fromDate, String toDate, String reason) throws ParseException {
        if (leaveTypeID == 0) {
            CommonFunc.commonDialog(context, context.getString(R.string.alert), "Please select leave type", false);
            return;
        }

        if (fromDate == null || fromDate.isEmpty()) {
            CommonFunc.commonDialog(context, context.getString(R.string.alert), "Please select From date", false);
        } else {
        if (!CommonFunc.IsToDateIsLowThanFrom(fromDate, toDate)) {
            leaveApplyView.afterLeaveApplyValidationSuccess();
        } else {
            CommonFunc.commonDialog(context, context.getString(R.string.alert), "To Date is less than from date", false);
        }
        }
    }

    @Override
    public void reqToApplyLeaveOnStop() {
        leaveApplyInteractor.reqToMVPOnStop();
    }

    /**
     * Success carries a message, a title and a retry flag, passed to the view just as on failure.
     */
    @Override
    public void OnLeaveApplySuccess(String message, String title, boolean retryAction) {
        leaveApplyView.dismissProgressDialog();
        leaveApplyView.afterLeaveApplySuccess(message, title, retryAction);
    }

    @Override
    public void OnLeaveApplyFail(String message, String title, boolean retryAction) {
        leaveApplyView.dismissProgressDialog();
        leaveApplyView.afterLeaveApplyFail(message, title, retryAction);
    }

    @Override
    public void OnLeaveTypePostSuccess(ArrayList<LeaveTypeDataModel> leaveList) {
        leaveApplyView.dismissProgressDialog();
        leaveApplyView.afterLeaveTypesDownlodeSuccess(leaveList);


    }

    @Override
    public void OnLeaveTypePostFail(String message, String title, boolean retryAction) {
        leaveApplyView.dismissProgressDialog();
        leaveApplyView.afterLeaveTypeDownlodeFail(message, title, retryAction);

    }


}
