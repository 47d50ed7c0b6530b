/*
 * Contract for loading the leave list, cancelling a leave by ID, and stopping.
 */
package com.jalrera.travelizeultrastd.mvp.presentor;

import android.content.Context;

public interface LeaveFragPresentor {
    void reqToLodeTheLeaveList(Context context);
 void reqToCancelTheLeave(String LeaveID, Context context);
 void  reqToMVPOnStop();
}
