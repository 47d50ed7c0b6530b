package com.jalrera.travelizeultrastd.utils;

/**
 * Request codes for the GPS-settings resolution dialogs. They differ from each other and from the
 * codes the screens use themselves (10, 11, 20, 21, 111, 2009).
 */
public class ConstantUtils {
    public static final int REQUEST_CHECK_SETTINGS_NAVIGATION_ACTIVITY = 1001;
    public static final int REQUEST_CHECK_SETTINGS_HOME_FRAGMENT = 1002;
    public static final int REQUEST_CHECK_SETTINGS_DIRECT_VISIT_FRAGMENT = 1003;
    public static final int REQUEST_CHECK_SETTINGS_BUSINESS_FRAGMENT = 1004;
}
