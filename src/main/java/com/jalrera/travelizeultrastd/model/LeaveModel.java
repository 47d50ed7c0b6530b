/*
 * Gson-mapped reply of the leave list, wrapping LeaveDataModel entries with a numeric Success flag
 * and an error text.
 */
package com.jalrera.travelizeultrastd.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Leave-list reply.
 */
@Keep
public class LeaveModel {
    /**
     * An int, so an absent Success key reads as 0.
     */
    @SerializedName("Success")
    private int success;
    @SerializedName("Data")
    private List<LeaveDataModel> data;
    @SerializedName("ErrorMsg")
    private String errorMsg;

    public int getSuccess() {
        return success;
    }

    public List<LeaveDataModel> getData() {
        return data;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
