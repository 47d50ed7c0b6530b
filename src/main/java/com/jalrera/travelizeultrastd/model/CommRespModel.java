/*
 * Gson fills the two private fields by their JSON names. The class has only getters, so its values
 * come from deserialization.
 */
package com.jalrera.travelizeultrastd.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * Common server reply: Success (1 = ok) and Msg.
 */
@Keep
public class CommRespModel {
    @SerializedName("Success")
    private int success;
    @SerializedName("Msg")
    private String msg;

    public int getSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }
}
