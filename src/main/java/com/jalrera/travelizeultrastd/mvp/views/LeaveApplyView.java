/*
 * Callbacks for applying for leave: leave-type download, validation success, then apply success or
 * failure. Both apply outcomes, unlike most success callbacks, carry message, title and terminate
 * flag.
 */
package com.jalrera.travelizeultrastd.mvp.views;

import com.jalrera.travelizeultrastd.model.LeaveTypeDataModel;

import java.util.ArrayList;

public interface LeaveApplyView {
    void showProgressDialog();
    void dismissProgressDialog();
    void afterLeaveTypesDownlodeSuccess(ArrayList<LeaveTypeDataModel> leaveTypeModels);
    void afterLeaveTypeDownlodeFail(String message, String title, boolean terminateTheApp);
    void afterLeaveApplyValidationSuccess();
    void afterLeaveApplySuccess(String message, String title, boolean terminateTheApp);
    void afterLeaveApplyFail(String message, String title, boolean terminateTheApp);
}
