/*
 * Gson-mapped meeting record; each list entry carries its own Success and Msg beside the meeting
 * data. Because the class is Serializable, every field must stay serialisable (all are String or
 * int now) for it to travel as an extra. Date and coordinates stay as text and must be parsed
 * before use.
 */
package com.jalrera.travelizeultrastd.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One meeting of the meeting-list reply; passed between screens as a Serializable extra.
 */
@Keep
public class MeetingModel implements Serializable {
    /**
     * An int, so an absent Success key reads as 0.
     */
    @SerializedName("Success")
    private int success;
    @SerializedName("Msg")
    private String msg;
    @SerializedName("MeetingID")
    private String meetingID;
    @SerializedName("Status")
    private String status;
    // dd/MM/yyyy
    @SerializedName("OnDate")
    private String onDate;
    @SerializedName("OnTime")
    private String onTime;
    @SerializedName("FullName")
    private String fullName;
    @SerializedName("Phone")
    private String phone;
    @SerializedName("Location")
    private String location;
    /**
     * Latitude and longitude are Strings, so building a map position means parsing them, and empty
     * or bad text has to be handled by the caller.
     */
    @SerializedName("Latitude")
    private String latitude;
    @SerializedName("Longitude")
    private String longitude;

    public int getSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public String getMeetingID() {
        return meetingID;
    }

    public String getStatus() {
        return status;
    }

    public String getOnDate() {
        return onDate;
    }

    public String getOnTime() {
        return onTime;
    }

    public String getFullName() {
        return fullName;
    }

    public String getPhone() {
        return phone;
    }

    public String getLocation() {
        return location;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
