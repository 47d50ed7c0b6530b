package com.jalrera.travelizeultrastd.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static helpers over several separate preference files. Each *_NAME constant names a file and
 * each key names a value inside it, so a reader must use the same file and key pair as its writer.
 * Mode 0 is MODE_PRIVATE.
 */
public class PreferenceUtils {
    public static final String SESSION_PREFERENCE_NAME = "SESSION_PREFERENCE_NAME";
    public static final String SESSION_PREFERENCE_MOBILE_NO = "SESSION_PREFERENCE_MOBILE_NO";
    public static final String SESSION_PREFERENCE_EMAIL = "SESSION_PREFERENCE_EMAIL";
    public static final String SESSION_PREFERENCE_FULLNAME = "SESSION_PREFERENCE_FULLNAME";
    public static final String SESSION_PREFERENCE_PROFILE_PIC = "SESSION_PREFERENCE_PROFILE_PIC";
    public static final String SESSION_PREFERENCE_USER_ID = "SESSION_PREFERENCE_USER_ID";
    public static final String SESSION_PREFERENCE_DAYS_LEFT = "SESSION_PREFERENCE_DAYS_LEFT";
    public static final String SESSION_PREFERENCE_ROLE_ID = "SESSION_PREFERENCE_ROLE_ID";
    public static final String SESSION_PREFERENCE_ROLE_NAME = "SESSION_PREFERENCE_ROLE_NAME";
    public static final String SESSION_PREFERENCE_REG_ID = "SESSION_PREFERENCE_REG_ID";
    public static final String SESSION_PREFERENCE_SUBSCRIPTION_ID = "SESSION_PREFERENCE_SUBSCRIPTION_ID";
    public static final String SESSION_PREFERENCE_SIM_DATA = "SESSION_PREFERENCE_SIM_DATA";
    public static final String SESSION_PREFERENCE_UPDATED_NEW_VERSION = "SESSION_PREFERENCE_UPDATED_NEW_VERSION";
    public static final String SESSION_PREFERENCE_APP_SESSION = "SESSION_PREFERENCE_APP_SESSION";
    public static final String RANDOM_NO_PREFERENCE_NAME = "RANDOM_NO_PREFERENCE_NAME";
    public static final String RANDOM_NO_PREFERENCE_VALUE = "RANDOM_NO_PREFERENCE_VALUE";
    public static final String CHECK_IN_OUT_PREFERENCE_NAME = "CHECK_IN_OUT_PREFERENCE_NAME";
    public static final String CHECK_IN_OUT_PREFERENCE_ATTENCE_ID_KEY = "CHECK_IN_OUT_PREFERENCE_ATTENCE_ID_KEY";
    public static final String TODAY_CHECK_IN_TIME_STAMP_PREFERENCE_NAME = "TODAY_TIME_STAMP_PREFERENCE_NAME";
    public static final String TODAY_TODAY_CHECK_IN_TIME_STAMP_LONG_VALUE_KEY = "TODAY_TODAY_CHECK_IN_TIME_STAMP_LONG_VALUE_KEY";
    public static final String STARTED_ROUTE_PREFERENCE_NAME = "STARTED_ROUTE_PREFERENCE_NAME";
    public static final String STARTED_ROUTE_PREFERENCE_MEETEING_ID_KEY = "STARTED_ROUTE_PREFERENCE_MEETEING_ID_KEY";
    public static final String STARTED_ROUTE_PREFERENCE_IS_ROUTE_ENDED = "STARTED_ROUTE_PREFERENCE_IS_ROUTE_ENDED";
    public static final String STARTED_ROUTE_PREFERENCE_MOT = "STARTED_ROUTE_PREFERENCE_MOT";
    public static final String STARTED_ROUTE_PREFERENCE_CLIENT_NAME = "STARTED_ROUTE_PREFERENCE_CLIENT_NAME";
    public static final String FIREBASE_TOKEN_PREFERENCE_NAME = "FIREBASE_TOKEN_PREFERENCE_NAME";
    public static final String FIREBASE_TOKEN_PREFERENCE_KEY = "FIREBASE_TOKEN_PREFERENCE_KEY";
    public static final String LAST_LOCATION_TIME_STAMP_PREFERENCE_NAME = "LAST_LOCATION_TIME_STAMP_PREFERENCE_NAME";
    //using the same key as preference name and preference key are different.....which means, same pref name can have many pref values
    public static final String LAST_LOCATION_TIME_STAMP_PREFERENCE_KEY = "LAST_LOCATION_TIME_STAMP_PREFERENCE_KEY";
    public static final String LAST_LOCATION_TIME_INTERVAL_PREFERENCE_KEY = "LAST_LOCATION_TIME_INTERVAL_PREFERENCE_KEY";
    public static final String LOC_PERMISSION_OFF_STATUS_PREFERENCE = "LOC_PERMISSION_OFF_STATUS_PREFERENCE";
    public static final String LOC_PERMISSION_OFF_STATUS_KEY = "LOC_PERMISSION_OFF_STATUS_KEY";
    public static final String SIGNAL_STATUS_PREFERENCE_NAME = "SIGNAL_STATUS_PREFERENCE_NAME";
    public static final String SIGNAL_STATUS_VALUE_KEY = "SIGNAL_STATUS_VALUE_KEY";





    //This method will add all the logined user info to the shared preference
    public static boolean addUserPreferences(Context context,String mobileno,String email,String fullname,String imageUrl,String userId,String daysLeftForExpiration,String roleId,String roleName,String registrationId,String subscriptionId,String simSerialNumbers,String appSession) {
        // All session fields go through one editor, so they are written as one batch. A null value
        // removes its key, so a null userId leaves the user reading as logged out.
        SharedPreferences.Editor editor = context.getSharedPreferences(SESSION_PREFERENCE_NAME, 0).edit();
        editor.putString(SESSION_PREFERENCE_MOBILE_NO, mobileno);
        editor.putString(SESSION_PREFERENCE_EMAIL, email);
        editor.putString(SESSION_PREFERENCE_FULLNAME, fullname);
        editor.putString(SESSION_PREFERENCE_PROFILE_PIC, imageUrl);
        editor.putString(SESSION_PREFERENCE_USER_ID, userId);
        editor.putString(SESSION_PREFERENCE_DAYS_LEFT, daysLeftForExpiration);
        editor.putString(SESSION_PREFERENCE_ROLE_ID, roleId);
        editor.putString(SESSION_PREFERENCE_ROLE_NAME, roleName);
        editor.putString(SESSION_PREFERENCE_REG_ID, registrationId);
        editor.putString(SESSION_PREFERENCE_SUBSCRIPTION_ID, subscriptionId);
        editor.putString(SESSION_PREFERENCE_SIM_DATA, simSerialNumbers);
        editor.putString(SESSION_PREFERENCE_APP_SESSION, appSession);

        // commit() writes synchronously and returns whether the write succeeded, unlike the
        // apply() calls that return before writing.
        return editor.commit();
    }

    //This method will check whether the user has already logged in or not
    public static boolean checkUserisLogedin(Context context) {
        // Login is judged only by the user id being present. An empty string still counts as
        // logged in.
        String userId = context.getSharedPreferences(SESSION_PREFERENCE_NAME, Context.MODE_PRIVATE).getString(SESSION_PREFERENCE_USER_ID, null);
        return userId != null ? true : false;
    }

    //This method will get the user name from the shared preference
    public static String getUserNameFromThePreference(Context context) {
        return context.getSharedPreferences(SESSION_PREFERENCE_NAME, Context.MODE_PRIVATE).getString(SESSION_PREFERENCE_FULLNAME, null);
    }

    //This method will get the user id from the shared preference
    public static String getUserIdFromThePreference(Context context) {
        return context.getSharedPreferences(SESSION_PREFERENCE_NAME, Context.MODE_PRIVATE).getString(SESSION_PREFERENCE_USER_ID, null);
    }

    //This method will get the subscription id from the shared preference
    public static String getsubscriptionIdFromThePreference(Context context) {
        return context.getSharedPreferences(SESSION_PREFERENCE_NAME, Context.MODE_PRIVATE).getString(SESSION_PREFERENCE_SUBSCRIPTION_ID, null);
    }

    //This method will get the days left to expire the account from the shared preference
    public static String getDaysLeftFromThePreference(Context context) {
        return context.getSharedPreferences(SESSION_PREFERENCE_NAME, 0).getString(SESSION_PREFERENCE_DAYS_LEFT, null);
    }

    //This method will add new decline version to the shared preference
    public static boolean addDeclineVersionToSharedPreference(Context context, String newVerisonName) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SESSION_PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(SESSION_PREFERENCE_UPDATED_NEW_VERSION, newVerisonName);

        return editor.commit();
    }

    //This method will get the decline new version name from the shared preference
    public static String getDeclineVersionName(Context context) {
        // Returns "" rather than null when no version has been declined.
        return context.getSharedPreferences(SESSION_PREFERENCE_NAME, Context.MODE_PRIVATE).getString(SESSION_PREFERENCE_UPDATED_NEW_VERSION, "");
    }

    //This method will clear the saved user preference
    public static void clearUserPreference(Context context) {
        SharedPreferences pref_session = context.getSharedPreferences(SESSION_PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref_session.edit();
        // This clears the whole session file, including the declined version and the app session,
        // not only the login fields. The check-in, route, OTP, token and location files are kept.
        editor.clear();
        editor.apply();
    }

    //This method will get the sim info from the preference
    public static String getSimDataFromPreference(Context context) {
        return context.getSharedPreferences(SESSION_PREFERENCE_NAME, Context.MODE_PRIVATE).getString(SESSION_PREFERENCE_SIM_DATA, null);
    }

    //This method will save the OTP value to the preference
    public static void addOTPvalueToSharedPreference(Context context, String otp) {
        // The OTP lives in its own file, so clearing the session leaves it in place.
        SharedPreferences.Editor editor = context.getSharedPreferences(RANDOM_NO_PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(RANDOM_NO_PREFERENCE_VALUE, otp);
        editor.apply();
    }

    //This method will get the otp value from the preference
    public static String getOTPvalueFromPreference(Context context) {
        return context.getSharedPreferences(RANDOM_NO_PREFERENCE_NAME, Context.MODE_PRIVATE).getString(RANDOM_NO_PREFERENCE_VALUE, null);
    }

    public static String getTheAppSessionPreference(Context context) {
        // Returns "" rather than null when no app session is stored.
        return context.getSharedPreferences(SESSION_PREFERENCE_NAME, 0).getString(SESSION_PREFERENCE_APP_SESSION, "");
    }

    //********************************************************* Check In/Out related methods ********************************************************//
    //This method will save the check in attendence id into the shared preference to represent user has checked in, if id null then not checked in
    public static void setUserHasCheckedIn(Context context,String attence_id) {
        SharedPreferences.Editor editor = context.getSharedPreferences(CHECK_IN_OUT_PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        // The stored id is both the checked-in flag and the attendance id. Passing null removes
        // the key, which then reads as checked out.
        editor.putString(CHECK_IN_OUT_PREFERENCE_ATTENCE_ID_KEY, attence_id);
        editor.apply();
    }

    //This method will clear the shared preference, which will represent that user has checked out
    public static void setUserHasCheckedOut(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(CHECK_IN_OUT_PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        // Checking out clears the whole check-in file. The check-in time stamp is in a different
        // file and stays.
        editor.clear();
        editor.apply();
    }

    //This method will check the shared preference whether user has already checked in or not
    public static boolean getIsUserCheckedIn(Context context) {
        SharedPreferences pref_session = context.getSharedPreferences(CHECK_IN_OUT_PREFERENCE_NAME, Context.MODE_PRIVATE);
        if(pref_session!=null){
            if(pref_session.getString(CHECK_IN_OUT_PREFERENCE_ATTENCE_ID_KEY,null)!=null)//if attendence id not null then it means user has not checked out yet
                return true;
        }
        return false;
    }

    //This method will get the user's checkedin attence id from the preference
    public static String getCheckedInUserAttenceId(Context context) {
        SharedPreferences pref_session = context.getSharedPreferences(CHECK_IN_OUT_PREFERENCE_NAME, Context.MODE_PRIVATE);
        return pref_session.getString(CHECK_IN_OUT_PREFERENCE_ATTENCE_ID_KEY, null);
    }

    //This method will add the current check in long timestamp to the sahred preference
    public static boolean addCheckInTimeToSharedPreference(Context context, long todayCheckInTimeStampLong) {
        SharedPreferences.Editor editor = context.getSharedPreferences(TODAY_CHECK_IN_TIME_STAMP_PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        // Stored as a long. Reading gives 0 when nothing has been saved.
        editor.putLong(TODAY_TODAY_CHECK_IN_TIME_STAMP_LONG_VALUE_KEY, todayCheckInTimeStampLong);

        return editor.commit();
    }

    //This method will get the check in time value from the shared preference
    public static long getTodayCheckInTimeStamp(Context context) {
        SharedPreferences pref_session = context.getSharedPreferences(TODAY_CHECK_IN_TIME_STAMP_PREFERENCE_NAME, Context.MODE_PRIVATE);
        if (pref_session != null) {
            return pref_session.getLong(TODAY_TODAY_CHECK_IN_TIME_STAMP_LONG_VALUE_KEY, 0);
        } else
            return 0;
    }

    //************************************************************ Start Route related Methods **********************************************************//

    //This method will save the selected meeting id, mode of transport and client name for the started route
    public static void addMeetingIdToTheStaredRoute(Context context, String meetingId,String mot,String clientName) {
        // Starting a route overwrites the previous meeting id, mode and client name, and resets
        // the ended flag to false.
        SharedPreferences.Editor editor = context.getSharedPreferences(STARTED_ROUTE_PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(STARTED_ROUTE_PREFERENCE_MEETEING_ID_KEY, meetingId);
        editor.putString(STARTED_ROUTE_PREFERENCE_MOT, mot);
        //Save meeting_client_name
        editor.putString(STARTED_ROUTE_PREFERENCE_CLIENT_NAME, clientName);
        editor.putBoolean(STARTED_ROUTE_PREFERENCE_IS_ROUTE_ENDED, false);//default it's false,which means route started
        editor.apply();
    }

    //This method will check whether user has already started meeting or not
    public static boolean isMeetingIdPresentInTheStartRoutePreference(Context context) {
        SharedPreferences pref_session = context.getSharedPreferences(STARTED_ROUTE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        // A route counts as started only by the meeting id being present, whatever the ended flag
        // says. A route therefore reads as both started and ended until the file is cleared.
        if (pref_session != null) {
            //if meeting id not null then it means the route has been started
            if (pref_session.getString(STARTED_ROUTE_PREFERENCE_MEETEING_ID_KEY, null) != null)
                return true;
            return false;
        }
        return false;
    }

    //This method will get the user's start route meeting id from the preference
    public static String getMeetingIdFromStartRoutePreference(Context context) {
        SharedPreferences pref_session = context.getSharedPreferences(STARTED_ROUTE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        return pref_session.getString(STARTED_ROUTE_PREFERENCE_MEETEING_ID_KEY, null);
    }

    public static String getMOTFromStartRoutePreference(Context context) {
        SharedPreferences pref_session = context.getSharedPreferences(STARTED_ROUTE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        return pref_session.getString(STARTED_ROUTE_PREFERENCE_MOT, null);
    }

    //This method will get the client name from the shared preference
    public static String getClientNameFromStartRoutePreference(Context context) {
        SharedPreferences pref_session = context.getSharedPreferences(STARTED_ROUTE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        if (pref_session != null) {
            return pref_session.getString(STARTED_ROUTE_PREFERENCE_CLIENT_NAME, "");
        }
        return "";
    }

    //This method will clear the started route id from the preference
    public static boolean clearTheStartedRouteMeetingIdFromTheSharedPreference(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(STARTED_ROUTE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences == null)
            return true;
        // An already empty file returns true without any write.
        if (sharedPreferences.getAll().isEmpty())
            return true;

        // commit() returns only after the write, with its success as the result.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        return editor.commit();
    }

    //This method will check whether the started meeting route has been ended or not
    public static boolean isStartedRouteEnded(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(STARTED_ROUTE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Defaults to false when no route was ever saved, so "not ended" can also mean "no route".
        return preferences.getBoolean(STARTED_ROUTE_PREFERENCE_IS_ROUTE_ENDED, false);
    }

    //This method will set the route for the corresponding meeting route is ended
    public static void setStartedRouteEnded(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(STARTED_ROUTE_PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        // Only the flag changes. The meeting id stays until the file is cleared, so the route
        // still reads as started.
        editor.putBoolean(STARTED_ROUTE_PREFERENCE_IS_ROUTE_ENDED, true);
        editor.apply();
    }

    //This method will save the token to the shared preference
    public static void addFirebaseTokenToSharedPreference(Context context, String token) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FIREBASE_TOKEN_PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(FIREBASE_TOKEN_PREFERENCE_KEY, token);
        editor.apply();
    }

    //This method will get the saved token from the shared preference
    public static String getFirebaseTokenFromTheSharedPreference(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FIREBASE_TOKEN_PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Returns "" rather than null when no token is stored.
        return sharedPreferences.getString(FIREBASE_TOKEN_PREFERENCE_KEY, "");
    }

    //This method will save the location service time stamp to the shared preference
    public static void addLocationTimeStampToSharedPref(Context context, long currentTimeStamp) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LAST_LOCATION_TIME_STAMP_PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(LAST_LOCATION_TIME_STAMP_PREFERENCE_KEY, currentTimeStamp);
        editor.apply();
    }

    //This method will get the saved location time stamp
    public static long getLocationTimeStampFromSharedPref(Context context) {
        // 0 means no location time stamp has been saved yet.
        return context.getSharedPreferences(LAST_LOCATION_TIME_STAMP_PREFERENCE_NAME, Context.MODE_PRIVATE).getLong(LAST_LOCATION_TIME_STAMP_PREFERENCE_KEY, 0);
    }

    //This method will add the time interval of location service to the shared preference
    public static void addTimeIntervalToSharedPref(Context context, long currentTimeStamp) {
        // The interval is stored in a file named by LAST_LOCATION_TIME_INTERVAL_PREFERENCE_KEY,
        // under the key LAST_LOCATION_TIME_STAMP_PREFERENCE_KEY. Because the file differs, it does
        // not overwrite the time stamp. The getter must read the same file and key pair.
        SharedPreferences.Editor editor = context.getSharedPreferences(LAST_LOCATION_TIME_INTERVAL_PREFERENCE_KEY, Context.MODE_PRIVATE).edit();
        editor.putLong(LAST_LOCATION_TIME_STAMP_PREFERENCE_KEY, currentTimeStamp);
        editor.apply();
    }

    //This method will get the time interval of location service from the shared preference, 20 minutes by default
    public static long getTimeIntervalFromSharedPref(Context context) {
        // Until an interval is saved, this returns 20 * 60 * 1000 = 1,200,000 ms. The product is
        // computed in int, where it fits, and is then widened to long.
        return context.getSharedPreferences(LAST_LOCATION_TIME_INTERVAL_PREFERENCE_KEY, Context.MODE_PRIVATE).getLong(LAST_LOCATION_TIME_STAMP_PREFERENCE_KEY, ((long) (20 * 60 * 1000)));
    }

    //This method will store the initial value (true) of the loc permission status when the service starts
    public static void storeInitialLocPermissionNotChangedOnStartingService(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LOC_PERMISSION_OFF_STATUS_PREFERENCE, Context.MODE_PRIVATE).edit();
        // true means the permission has not changed since the service started.
        editor.putBoolean(LOC_PERMISSION_OFF_STATUS_KEY, true);
        editor.apply();
    }

    //This method will get the status,whether location permission has changed while location service method is running or not
    public static boolean getLocPermissonGotChangedOrNot(Context context) {
        // Defaults to false when nothing is stored, so before the initial store it reads the same
        // as "changed".
        return context.getSharedPreferences(LOC_PERMISSION_OFF_STATUS_PREFERENCE, Context.MODE_PRIVATE).getBoolean(LOC_PERMISSION_OFF_STATUS_KEY, false);
    }

    //This method will store the location permission status (false) as it is changed
    public static void storeLocPermissionChangedToSharedPreference(Context context) {
        // Sets the flag to false to record that the permission changed while the service was
        // running.
        SharedPreferences.Editor editor = context.getSharedPreferences(LOC_PERMISSION_OFF_STATUS_PREFERENCE, Context.MODE_PRIVATE).edit();
        editor.putBoolean(LOC_PERMISSION_OFF_STATUS_KEY, false);
        editor.apply();
    }

    //This method will save the current signal status to the pref
    public static void addlatestSignalStatusToPref(Context context,String signalStatus) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SIGNAL_STATUS_PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(SIGNAL_STATUS_VALUE_KEY, signalStatus);
        editor.apply();
    }

    //This method will get the latest signal status from the pref
    public static String getlatestSignalStatus(Context context) {
        // Returns "NA" when no signal status has been saved.
        if(context.getSharedPreferences(SIGNAL_STATUS_PREFERENCE_NAME, Context.MODE_PRIVATE)!=null)
            return context.getSharedPreferences(SIGNAL_STATUS_PREFERENCE_NAME, Context.MODE_PRIVATE).getString(SIGNAL_STATUS_VALUE_KEY, "NA");
        else{
            addlatestSignalStatusToPref(context,"NA");
            return "NA";
        }
    }
}
