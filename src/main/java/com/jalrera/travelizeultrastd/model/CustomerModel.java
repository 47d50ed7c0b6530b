/*
 * Gson-mapped reply that holds a client list; it has no setters or constructor, so only
 * deserialisation fills its three fields.
 */
package com.jalrera.travelizeultrastd.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Client-list reply; Success is the string "1" when ok.
 */
@Keep
public class CustomerModel {
    /**
     * Kept as a String, so a check must compare text such as "1", not the number 1, unlike the int
     * Success of the other list replies.
     */
    @SerializedName("Success")
    private String success;
    @SerializedName("Data")
    private List<CustomerDataModel> data;
    @SerializedName("ErrorMsg")
    private String errorMsg;

    public String getSuccess() {
        return success;
    }

    public List<CustomerDataModel> getData() {
        return data;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
