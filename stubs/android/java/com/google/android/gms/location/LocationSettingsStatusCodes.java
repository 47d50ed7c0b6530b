// Stand-in for Play services' LocationSettingsStatusCodes (Play services can't run here).
// 8502 is fixed by the app (AddmeetingAct compares the literal).
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

public class LocationSettingsStatusCodes {
    public static final int RESOLUTION_REQUIRED = CommonStatusCodes.RESOLUTION_REQUIRED;
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;
}
