package com.jalrera.travelizeultrastd.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the expiry-check reply (a top-level JSON array).
 */
@Keep
public class SubscriptionModel {
    @SerializedName("AppSession")
    private String appSession;
    // "1" when the user is enabled
    @SerializedName("EnableStatus")
    private String enableStatus;
    @SerializedName("AppVersion")
    private String appVersion;
    @SerializedName("DaysLeft")
    private int daysLeft;

    public String getAppSession() {
        return appSession;
    }

    public String getEnableStatus() {
        return enableStatus;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public int getDaysLeft() {
        return daysLeft;
    }
}
