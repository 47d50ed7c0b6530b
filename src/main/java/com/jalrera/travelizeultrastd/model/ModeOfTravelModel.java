/*
 * Gson-mapped reply of the mode-of-travel list, whose entries reach the screen through
 * OnMOTListDownlodeSuccess.
 */
package com.jalrera.travelizeultrastd.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Mode-of-travel list reply.
 */
@Keep
public class ModeOfTravelModel {
    @SerializedName("Success")
    private int success;
    @SerializedName("Data")
    private List<ModeOfTravelDataModel> data;
    /**
     * The key is ErrorMessage here, unlike ErrorMsg or Msg in the other replies; Gson fills it
     * only when the JSON name matches exactly.
     */
    @SerializedName("ErrorMessage")
    private String errorMessage;

    public int getSuccess() {
        return success;
    }

    public List<ModeOfTravelDataModel> getData() {
        return data;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
