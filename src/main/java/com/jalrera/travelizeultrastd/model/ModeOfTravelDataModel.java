package com.jalrera.travelizeultrastd.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * One mode of travel; MeetingDetails puts a "Select" entry in front of the list.
 */
@Keep
public class ModeOfTravelDataModel {
    @SerializedName("ModeOfTravel")
    private String modeOfTravel;

    // for Gson
    public ModeOfTravelDataModel() {
    }

    public ModeOfTravelDataModel(String modeOfTravel) {
        this.modeOfTravel = modeOfTravel;
    }

    public String getModeOfTravel() {
        return modeOfTravel;
    }
}
