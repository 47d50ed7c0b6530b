/*
 * Contract for the leave form: one request loads the leave types for the picker, another posts the
 * application with the chosen type id, dates and reason. Each answers through its own listener
 * with data or message, title and retry flag.
 */
package com.jalrera.travelizeultrastd.mvp.intractor;

import android.content.Context;

import com.jalrera.travelizeultrastd.model.LeaveTypeDataModel;

import java.util.ArrayList;

/**
 * Leave types and the leave application.
 */
public interface LeaveApplyInteractor {
    void reqToMVPOnStop();

    void reqToPostDownlodeLeaveTypesFromIntractor(Context context, OnLeaveTypePostLisner lisner);

    /**
     * The type id is a String here while LeaveTypeDataModel holds an int, so the caller converts
     * it before the call.
     */
    void reqToPostLeaveApplyFromInteractor(Context context, String leaveTypeID, String fromDate, String toDate, String reason, OnLeaveApplyLisner lisner);

    interface OnLeaveApplyLisner {
        /**
         * Success takes the same three values as the fail callback.
         */
        void OnLeaveApplySuccess(String message, String title, boolean retryAction);

        void OnLeaveApplyFail(String message, String title, boolean retryAction);
    }

    interface OnLeaveTypePostLisner {
        void OnLeaveTypePostSuccess(ArrayList<LeaveTypeDataModel> leaveList);

        void OnLeaveTypePostFail(String message, String title, boolean retryAction);
    }
}
