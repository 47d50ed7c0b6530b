/*
 * Contract for the leave list screen: one call downloads the user's leaves, another cancels a
 * leave by its id; each answers through its own listener with data or message, title and retry
 * flag.
 */
package com.jalrera.travelizeultrastd.mvp.intractor;

import android.content.Context;

import com.jalrera.travelizeultrastd.model.LeaveDataModel;

import java.util.ArrayList;

/**
 * The user's leave list and cancelling a leave.
 */
public interface LeaveFragIntrector {
    void mvpOnStop();

    /**
     * Takes the listener before the Context, the reverse of the list download call.
     */
    void postReqToCancelLeaveFromServer(String leaveReqId, LeaveCancelLisner lisner, Context context);

    void postToDOwnlodeTheLeaveListFromServer(Context context, LeaveListLoadLisner lisner);

    interface LeaveListLoadLisner {
        void OnLeaveListLoadSuccess(ArrayList<LeaveDataModel> list);

        void OnLeaveListLoadfail(String message, String title, boolean retry);
    }

    interface LeaveCancelLisner {
        void OnLeaveCancelSuccess(String msg);

        void OnLeaveCancelFail(String message, String title, boolean retry);
    }
}
