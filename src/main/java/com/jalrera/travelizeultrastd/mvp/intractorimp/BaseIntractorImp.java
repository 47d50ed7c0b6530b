/*
 * Sends check-in and check-out posts through Retrofit and turns each reply into exactly one
 * listener call, or none when the call was cancelled. A check-in success stores the returned
 * attendance id and the current time; check-out then sends that stored id and, on success, marks
 * the user checked out and sets the time to 0, so check-in must come first. Replies are parsed by
 * hand from the raw body as JSON, and each failure kind carries its own numbered code.
 */
package com.jalrera.travelizeultrastd.mvp.intractorimp;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.jalrera.travelizeultrastd.R;
import com.jalrera.travelizeultrastd.mvp.intractor.BaseIntractor;
import com.jalrera.travelizeultrastd.retrofitapi.ApiUtils;
import com.jalrera.travelizeultrastd.utils.CommonFunc;
import com.jalrera.travelizeultrastd.utils.PreferenceUtils;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Posts check-in and check-out with the position and its address, and keeps the attendance id and
 * check-in time in preferences.
 */
public class BaseIntractorImp implements BaseIntractor {
    // Only the latest call of each kind is kept, so OnMvpStop cancels just those.
    public Call<ResponseBody> CallpostToPerformCheckIn = null;
    public Call<ResponseBody> CallpostToPerformCheckOut = null;

    @Override
    public void OnMvpStop() {
        // The fields are null until the first request of their kind, so these checks let OnMvpStop
        // run before any request.
        if (CallpostToPerformCheckIn != null)
            CallpostToPerformCheckIn.cancel();
        if (CallpostToPerformCheckOut != null)
            CallpostToPerformCheckOut.cancel();
    }

    @Override
    public void reqToPerformCheckInFromServer(final CheckInLisner lisner, final Context context, LatLng latLng, String address) {
        // The user id comes from preferences; coordinates go as String.valueOf text, latitude
        // before longitude, for example 12.5 becomes "12.5".
        CallpostToPerformCheckIn = ApiUtils.getAPIService("https://accounts.tracker.example/standard/api/user/PostCheckIn/").postToPerformCheckIn(PreferenceUtils.getUserIdFromThePreference(context),
                String.valueOf(latLng.latitude), String.valueOf(latLng.longitude), address);
        // enqueue runs the request off the calling thread; Retrofit on Android delivers these
        // callbacks on the main thread by default.
        CallpostToPerformCheckIn.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-2xx status skips parsing and ends in code 102.
                if (response.isSuccessful()) {
                    try {
                        // string() reads the body once and can throw IOException, which ends in
                        // code 101 like a JSON error.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        // getInt throws JSONException when Success is missing or not numeric,
                        // which also ends in code 101.
                        if (jsonObject.getInt("Success") == 1) {
                            // The attendance id marks the user as checked in; the time feeds the
                            // splash screen's automatic check-out.
                            PreferenceUtils.setUserHasCheckedIn(context, jsonObject.getString("AttendanceID"));
                            PreferenceUtils.addCheckInTimeToSharedPreference(context, CommonFunc.getCurrentSystemTimeStamp());
                            lisner.OnCheckInSuccesLisner(jsonObject.getString("Msg"));
                        } else
                            lisner.OnCheckInFailLisner(jsonObject.getString("Msg"), context.getString(R.string.alert), false);
                    } catch (JSONException | IOException e) {
                        // Parse faults get false, so no retry is offered.
                        lisner.OnCheckInFailLisner(context.getString(R.string.justErrorCode) + " 101", context.getString(R.string.internalError), false);
                    }
                } else
                    lisner.OnCheckInFailLisner(context.getString(R.string.justErrorCode) + " 102", context.getString(R.string.internalError), false);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A call cancelled by OnMvpStop ends here with no callback, so the listener hears
                // nothing after the stop.
                if (call.isCanceled())
                    return;
                // Only network-level failures offer a retry.
                lisner.OnCheckInFailLisner(context.getString(R.string.noInternetMessage) + " 103", context.getString(R.string.noInternetAlert), true);
            }
        });
    }

    @Override
    public void reqToPerformCheckOutFromServer(final CheckOutLisner lisner, final Context context, LatLng latLng, String address) {
        // Check-out is keyed by the attendance id stored at check-in.
        CallpostToPerformCheckOut = ApiUtils.getAPIService("https://accounts.tracker.example/standard/api/user/PostCheckOut/").postToPerformCheckOut(PreferenceUtils.getCheckedInUserAttenceId(context),
                String.valueOf(latLng.latitude), String.valueOf(latLng.longitude), address);
        CallpostToPerformCheckOut.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if (jsonObject.getInt("Success") == 1) {
                            // Runs only after Success is 1, so a refused check-out keeps the
                            // stored attendance id for a later try.
                            PreferenceUtils.setUserHasCheckedOut(context);
                            // 0 replaces the check-in time written by the check-in method.
                            PreferenceUtils.addCheckInTimeToSharedPreference(context, 0L);
                            lisner.OnCheckOutSuccessLisner(jsonObject.getString("Msg"));
                        } else
                            lisner.OnCheckOutFailLisner(jsonObject.getString("Msg"), context.getString(R.string.alert), false);
                    } catch (JSONException | IOException e) {
                        // Codes 38, 39 and 40 mark parse, HTTP-status and network failures of
                        // check-out, as 101, 102 and 103 do for check-in.
                        lisner.OnCheckOutFailLisner(context.getString(R.string.justErrorCode) + " 38", context.getString(R.string.internalError), false);
                    }
                } else
                    lisner.OnCheckOutFailLisner(context.getString(R.string.justErrorCode) + " 39", context.getString(R.string.internalError), false);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Same as check-in: a cancelled call gets no callback.
                if (call.isCanceled())
                    return;
                lisner.OnCheckOutFailLisner(context.getString(R.string.noInternetMessage) + " 40", context.getString(R.string.noInternetAlert), true);
            }
        });
    }
}
