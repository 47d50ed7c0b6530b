/*
 * Gson-mapped record of one leave request; every value comes from the JSON reply and is read
 * through getters, with no setter to change it later.
 */
package com.jalrera.travelizeultrastd.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * One leave request of the leave list.
 */
@Keep
public class LeaveDataModel {
    /**
     * The id is kept as a String, so it can go unchanged into calls that take a String id, such as
     * the cancel request.
     */
    @SerializedName("LeaveID")
    private String leaveID;
    @SerializedName("FromDate")
    private String fromDate;
    @SerializedName("ToDate")
    private String toDate;
    @SerializedName("Type")
    private String type;
    @SerializedName("Remarks")
    private String remarks;
    // Requested, Approved, Rejected or Cancelled
    @SerializedName("Status")
    private String status;
    /**
     * A missing DaysOnLeave key leaves this at the int default 0, not null.
     */
    @SerializedName("DaysOnLeave")
    private int daysOnLeave;

    public String getLeaveID() {
        return leaveID;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public String getType() {
        return type;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getStatus() {
        return status;
    }

    public int getDaysOnLeave() {
        return daysOnLeave;
    }
}
