/*
 * Contract for the leave application screen: load leave types, validate the form locally, post the
 * application, and stop pending work. Validation takes the leave type as an int, while posting
 * takes it as a String.
 */
package com.jalrera.travelizeultrastd.mvp.presentor;

import android.content.Context;
import android.view.View;

import java.text.ParseException;

public interface LeaveApplyPresentor {
    void reqToPostLeaveType(Context context);
    void reqToPostLeaveDataFromPresentor(Context context, String leaveTypeID, String fromDate, String toDate, String reason);
    /**
     * A leaveTypeID of 0 fails validation. Date comparison may throw
     * ParseException.
     */
    void reqToValidateLeaveApplyInPresentorOnly(Context context, View leaveTypeSpinner, int leaveTypeID, String fromDate, String toDate, String reason) throws ParseException;
    void reqToApplyLeaveOnStop();

}
