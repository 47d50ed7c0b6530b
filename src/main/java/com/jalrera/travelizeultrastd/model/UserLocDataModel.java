/*
 * Offline tracking point whose serialised names are the JSON keys of each entry in the sent list.
 * Every value is a String, coordinates, battery, network and time included, so callers format
 * numbers as text before building it. The constructor is the only place fields are set, and the
 * class has no setters, so a point cannot be edited after it is made.
 */
package com.jalrera.travelizeultrastd.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * One tracked point kept offline; the list is sent as JSON in the OfflineCords field.
 */
@Keep
public class UserLocDataModel {
    @SerializedName("UserId")
    private String userId;
    @SerializedName("Longitude")
    private String longitude;
    @SerializedName("Latitude")
    private String latitude;
    /**
     * Battery and network arrive as text; no unit or format is checked here.
     */
    @SerializedName("BatteryStrength")
    private String batteryStrength;
    @SerializedName("MobileNetwork")
    private String mobileNetwork;
    @SerializedName("Location")
    private String location;
    @SerializedName("MeetingID")
    private String meetingID;
    @SerializedName("StartPoint")
    private String startPoint;
    @SerializedName("EndPoint")
    private String endPoint;
    // "Yes" / "No"
    @SerializedName("MockLocation")
    private String mockLocation;
    // epoch milliseconds
    @SerializedName("UnixTimeStamp")
    private String unixTimeStamp;

    // Longitude comes before latitude, as the callers pass them.
    public UserLocDataModel(String userId, String longitude, String latitude, String batteryStrength, String mobileNetwork,
                            String location, String meetingID, String startPoint, String endPoint, String mockLocation,
                            String unixTimeStamp) {
        // Arguments are stored unchecked, so a null argument stays null in its field.
        this.userId = userId;
        // Note the order: the second constructor argument is longitude, the third latitude, so
        // swapping them puts the point on the wrong place.
        this.longitude = longitude;
        this.latitude = latitude;
        this.batteryStrength = batteryStrength;
        this.mobileNetwork = mobileNetwork;
        this.location = location;
        this.meetingID = meetingID;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.mockLocation = mockLocation;
        this.unixTimeStamp = unixTimeStamp;
    }

    public String getUserId() {
        return userId;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getBatteryStrength() {
        return batteryStrength;
    }

    public String getMobileNetwork() {
        return mobileNetwork;
    }

    public String getLocation() {
        return location;
    }

    public String getMeetingID() {
        return meetingID;
    }

    public String getStartPoint() {
        return startPoint;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public String getMockLocation() {
        return mockLocation;
    }

    /**
     * Returned as text; parse with Long.parseLong before comparing times, since text order differs
     * from number order when lengths differ, for example "9" sorts after "10".
     */
    public String getUnixTimeStamp() {
        return unixTimeStamp;
    }
}
