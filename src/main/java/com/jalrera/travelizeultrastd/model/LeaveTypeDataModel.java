package com.jalrera.travelizeultrastd.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * One leave type; the leave screen adds its own "Select" entry (id 0) in front of the list.
 */
@Keep
public class LeaveTypeDataModel {
    @SerializedName("TypeID")
    private int typeID;
    @SerializedName("TypeName")
    private String typeName;

    // for Gson
    public LeaveTypeDataModel() {
    }

    public LeaveTypeDataModel(int typeID, String typeName) {
        this.typeID = typeID;
        this.typeName = typeName;
    }

    public int getTypeID() {
        return typeID;
    }

    public String getTypeName() {
        return typeName;
    }
}
