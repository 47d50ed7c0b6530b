/*
 * Gson maps the JSON keys to the fields through @SerializedName. The Parcelable code writes the
 * seven fields in a fixed order, and the Parcel constructor reads them back in that same order.
 * Latitude and longitude start as "" rather than null.
 */
package com.jalrera.travelizeultrastd.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * One client; passed back to the caller screens as a Parcelable extra and cached in OfflineDatabase.
 */
@Keep
public class CustomerDataModel implements Parcelable {
    @SerializedName("CustomerID")
    private int customerID;
    @SerializedName("CustomerName")
    private String customerName;
    @SerializedName("Mobile")
    private String mobile;
    @SerializedName("Email")
    private String email;
    // "" when the client is not tagged (callers call isEmpty() without a null check)
    @SerializedName("Latitude")
    private String latitude = "";
    @SerializedName("Longitude")
    private String longitude = "";
    @SerializedName("Location")
    private String location;

    /**
     * Gson uses this no-arg constructor, so a reply that lacks Latitude or Longitude keeps the ""
     * defaults.
     */
    public CustomerDataModel() {
    }

    /**
     * The read order must match writeToParcel exactly; the six strings are read by position, so a
     * different order would silently swap fields.
     */
    protected CustomerDataModel(Parcel in) {
        customerID = in.readInt();
        customerName = in.readString();
        mobile = in.readString();
        email = in.readString();
        // A latitude set to null is written as null and read back as null, not as "".
        latitude = in.readString();
        longitude = in.readString();
        location = in.readString();
    }

    /**
     * Android finds this field by name when it unparcels an extra, so it must stay public static
     * final and be named CREATOR.
     */
    public static final Creator<CustomerDataModel> CREATOR = new Creator<CustomerDataModel>() {
        @Override
        public CustomerDataModel createFromParcel(Parcel in) {
            return new CustomerDataModel(in);
        }

        @Override
        public CustomerDataModel[] newArray(int size) {
            return new CustomerDataModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(customerID);
        dest.writeString(customerName);
        dest.writeString(mobile);
        dest.writeString(email);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(location);
    }

    public int getCustomerID() {
        return customerID;
    }

    public void setCustomerID(int customerID) {
        this.customerID = customerID;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
