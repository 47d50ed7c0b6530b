/*
 * Gson-mapped reply that holds the leave types later handed over as the list of
 * OnLeaveTypePostSuccess.
 */
package com.jalrera.travelizeultrastd.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Leave-type list reply.
 */
@Keep
public class LeaveTypeModel {
    @SerializedName("Success")
    private int success;
    @SerializedName("Data")
    private List<LeaveTypeDataModel> data;
    /**
     * The message key here is Msg, not ErrorMsg as in the leave-list reply, so Gson fills it only
     * under that name.
     */
    @SerializedName("Msg")
    private String msg;

    public int getSuccess() {
        return success;
    }

    public List<LeaveTypeDataModel> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }
}
