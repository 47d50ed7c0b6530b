/*
 * Records the start or end of a route for a meeting, tagged with the device's address, battery
 * level and signal status. A route click first checks stored preferences to choose start or end,
 * then saves the inputs in the Route fields and runs a background reverse geocode. When the
 * geocode finishes, it dispatches to the start or end post, whose callback updates preferences and
 * reports to the listener. The geocoder reads appContext, which only getTheButtonText sets, so
 * that call has to come before any route click. onStopMvpIntractor cancels whatever geocode or
 * post is still in flight.
 */
package com.jalrera.travelizeultrastd.mvp.intractorimp;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.jalrera.travelizeultrastd.R;
import com.jalrera.travelizeultrastd.mvp.intractor.DirectionIntractor;
import com.jalrera.travelizeultrastd.retrofitapi.ApiUtils;
import com.jalrera.travelizeultrastd.utils.CommonFunc;
import com.jalrera.travelizeultrastd.utils.PreferenceUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DirectionIntractorImp implements DirectionIntractor {
    /**
     * Holds the latest geocoding task so that a second click cannot start another one while the
     * first is still RUNNING.
     */
    public ReverseGeocodingTask asyncTaskToGetTheAddress = null;
    /**
     * Kept so that onStopMvpIntractor can cancel the start or end post while it is in flight.
     */
    public Call<ResponseBody> CallpostUserCoordinatesToServerInActivityForStarted = null, CallpostUserCoordinatesToServerInActivityForEnded = null;
    /**
     * Set only in getTheButtonText and used as the Geocoder context in ReverseGeocodingTask.
     */
    public Context appContext = null;

    // created while initialising the async task because we are using in onPostExecute

    public Context RouteContext = null;
    /**
     * Where the route event happened, sent to the server as separate longitude and latitude
     * strings.
     */
    public LatLng RouteLatLng = null;
    public String RouteMeetingId = null;
    public DirectionIntractor.OnRouteButtonClickResponse RouteOnRouteButtonClickResponse = null;
    /**
     * Picks which post postTheRouteToTheServer makes: true for a start, false for an end.
     */
    public boolean isStartRoute = false;
    /**
     * Starts empty and is replaced by the geocoded address before each post.
     */
    public String RouteCurrentAddress = "";
    public String RouteMOT = null;
    public String RouteClientName = null;
    public boolean RouteisMockLocEnabled = false;

    @Override
    public void getTheButtonText(Context context, DirectionIntractor.ButtonTextLodeLisner listener) {
        appContext = context;
        // A stored meeting id means a route was started and has not yet been cleared, so the
        // button has to end it.
        if (PreferenceUtils.isMeetingIdPresentInTheStartRoutePreference(context) && PreferenceUtils.getMeetingIdFromStartRoutePreference(context) != null) {
            // i.e route started but not ended
            listener.OnButtontextLodeSuccess("End Route");
        } else {
            listener.OnButtontextLodeSuccess("Start Route");
        }
    }

    // this method is to  perform start route async task in background
    private void performStartRouteAsyncTask(Context context, LatLng latLng, String meetingId, OnRouteButtonClickResponse listener, String MOT, String ClientName, boolean isMockLocEnabled) {
        // execute is called on the UI thread and onPostExecute later runs there too, so the fields
        // assigned below are in place before the post reads them.
        startAsynctaskToGetTheAddress(latLng);
        this.RouteContext = context;
        this.RouteLatLng = latLng;
        this.RouteMeetingId = meetingId;
        this.RouteOnRouteButtonClickResponse = listener;
        isStartRoute = true;
        this.RouteMOT = MOT;
        this.RouteClientName = ClientName;
        this.RouteisMockLocEnabled = isMockLocEnabled;
    }

    // end route method
    private void performEndRouteAsyncTask(Context context, LatLng latLng, String meetingId, OnRouteButtonClickResponse listener, boolean isMockLocEnabled) {
        // check if route already end preference is coming
        if (!PreferenceUtils.isStartedRouteEnded(context)) {
            // Same order as the start path, but MOT and client name are left as they are, because
            // only the start post and its preference write use them.
            startAsynctaskToGetTheAddress(latLng);
            this.RouteContext = context;
            this.RouteLatLng = latLng;
            this.RouteMeetingId = meetingId;
            this.RouteOnRouteButtonClickResponse = listener;
            isStartRoute = false;
            this.RouteisMockLocEnabled = isMockLocEnabled;
        } else {
            // Once a started route has been flagged as ended, nothing is posted and the listener
            // gets the already-ended message as a success.
            listener.OnRouteButtonEndRouteSuccess(context.getString(R.string.already_ended_route));
        }
    }

    // common function for start route and end route here we are calling the async task
    private void startAsynctaskToGetTheAddress(LatLng input) {

        // A new task is started only when none exists or the last one is not RUNNING. While one is
        // RUNNING this call does nothing, and the running task posts using whatever Route fields
        // are current when it finishes.
        if (asyncTaskToGetTheAddress != null) {
            if (asyncTaskToGetTheAddress.getStatus() != AsyncTask.Status.RUNNING) {
                asyncTaskToGetTheAddress = new ReverseGeocodingTask();
                asyncTaskToGetTheAddress.execute(input);
            }
        } else {
            asyncTaskToGetTheAddress = new ReverseGeocodingTask();
            asyncTaskToGetTheAddress.execute(input);
        }
    }

    // we are making network request here to get the address
    public String makeserverConnection(String URL) {
        // Returns an empty string if the status is not HTTP_OK or any exception occurs, so callers
        // cannot tell a failure from an empty body.
        String result = "", Line;
        HttpURLConnection mHttpURLConnection = null;
        try {
            URL url = new URL(URL);
            mHttpURLConnection = (HttpURLConnection) url.openConnection();
            // Both timeouts are 15 s, which limits how long the background thread can block.
            mHttpURLConnection.setReadTimeout(15000 /* milliseconds */);
            mHttpURLConnection.setConnectTimeout(15000 /* milliseconds */);
            mHttpURLConnection.setRequestMethod("GET");
            mHttpURLConnection.setDoInput(true);
            mHttpURLConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            mHttpURLConnection.setDoOutput(true);
            int statuscode = mHttpURLConnection.getResponseCode();
            if (statuscode == HttpURLConnection.HTTP_OK) {
                BufferedReader mBufferedReader = new BufferedReader(new InputStreamReader(mHttpURLConnection.getInputStream()));
                // Response will be a string
                while ((Line = mBufferedReader.readLine()) != null) {
                    // readLine strips line breaks, so a multi-line body is joined into one line;
                    // JSON parsing still works on that.
                    result += Line;
                }
                mBufferedReader.close();

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mHttpURLConnection != null)
                mHttpURLConnection.disconnect();
        }
        return result;
    }

    @Override
    public void OnRouteButtonClick(Context context, LatLng latLng, String meetingId, DirectionIntractor.OnRouteButtonClickResponse listener, String MOT, String ClientName, boolean isMockLocEnabled) {
        // With a stored id, only a click for that same meeting may end the route. A click for any
        // other meeting shows internal error 43 and never calls the listener.
        if (PreferenceUtils.isMeetingIdPresentInTheStartRoutePreference(context) && PreferenceUtils.getMeetingIdFromStartRoutePreference(context) != null) {
            // i.e route started but not ended
            // check if the meeting id in the list
            if (PreferenceUtils.getMeetingIdFromStartRoutePreference(context).equals(meetingId)) {
                // peform end route asynctask
                performEndRouteAsyncTask(context, latLng, meetingId, listener, isMockLocEnabled);
            } else {
                // there is error
                CommonFunc.commonDialog(context, context.getString(R.string.internalError), context.getString(R.string.justErrorCode) + " 43", false);

            }
        } else {
            // perform the start route async task
            performStartRouteAsyncTask(context, latLng, meetingId, listener, MOT, ClientName, isMockLocEnabled);
        }
    }

    @Override
    public void onStopMvpIntractor() {
        // cancel(true) on a running task stops onPostExecute from running, so no post is made for
        // a geocode that was stopped.
        if (asyncTaskToGetTheAddress != null)
            if (asyncTaskToGetTheAddress.getStatus() == AsyncTask.Status.RUNNING)
                asyncTaskToGetTheAddress.cancel(true);

        // Each cancelled call reaches onFailure with isCanceled true, and the callbacks below
        // return there without telling the listener.
        if (CallpostUserCoordinatesToServerInActivityForStarted != null)
            CallpostUserCoordinatesToServerInActivityForStarted.cancel();
        if (CallpostUserCoordinatesToServerInActivityForEnded != null)
            CallpostUserCoordinatesToServerInActivityForEnded.cancel();

    }

    // this class is used to get the address from a geocoding url
    public class AsyncTaskToGetTheAddress extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {
            // The single argument is the full request URL, and the response body text goes to
            // onPostExecute.
            return makeserverConnection(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            String CurrentAddress = null;
            // An empty response makes the JSONObject constructor throw, and the exception is
            // caught below, so the previous RouteCurrentAddress is kept.
            if (s != null) {
                try {
                    JSONObject mJsonObject = new JSONObject(s);
                    JSONArray mJsonArray = mJsonObject.getJSONArray("results");
                    if (mJsonArray.length() > 0) {
                        JSONObject mResObj = mJsonArray.getJSONObject(0);
                        CurrentAddress = mResObj.getString("formatted_address");
                        // Only a non-empty formatted_address from the first result replaces the
                        // address. In every case the route is still posted.
                        if (CurrentAddress != null && !CurrentAddress.isEmpty()) {
                            RouteCurrentAddress = CurrentAddress;
                        }
                    }
                } catch (
                        JSONException e)

                {

                    e.printStackTrace();
                }

            }
            postTheRouteToTheServer();


        }
    }

    // this class is used to get the address from the device geocoder
    public class ReverseGeocodingTask extends AsyncTask<LatLng, Void, String> {
        public double latitude, longitude;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(LatLng... params) {
            // Uses appContext, so getTheButtonText must have run first.
            Geocoder geocoder = new Geocoder(appContext);
            latitude = params[0].latitude;
            longitude = params[0].longitude;

            List<Address> addresses = null;
            String addressText;

            try {
                // Asks for at most one match. An IOException leaves addresses null, which leads to
                // the "NA" fallback.
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
            } catch (IOException e) {

            }

            if (addresses != null && addresses.size() != 0) {
                Address address = addresses.get(0);
                ArrayList addressFragments = new ArrayList<String>();

                // The bound is inclusive because getMaxAddressLineIndex returns the last index,
                // not a count. An address with no lines returns -1, so it yields an empty string,
                // not "NA".
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    addressFragments.add(address.getAddressLine(i));
                }
                addressText = TextUtils.join(System.getProperty("line.separator"), addressFragments);

            } else {
                // The server receives "NA" whenever the lookup fails or finds nothing.
                addressText = "NA";
            }
            return addressText;
        }

        @Override
        protected void onPostExecute(String addressText) {
            // Overwrites the address in every case, then posts the route with it.
            RouteCurrentAddress = addressText;

            postTheRouteToTheServer();
        }
    }

    // creating a common place to post route i.e start route as well as end route
    private void postTheRouteToTheServer() {
        // isStartRoute was set by the click path that started this geocode.
        if (isStartRoute) {
            // post the start route
            postTheStartRouteToTheServer();
        } else {
            // call end route
            postTheEndRouteToTheServer();
        }

    }

    //  endpoint to get the start coordinates
    private void postTheStartRouteToTheServer() {

        // The server expects the mock-location flag as the text "Yes" or "No".
        String isMockLocEnabled = "No";
        if (RouteisMockLocEnabled) {
            isMockLocEnabled = "Yes";
        }
        System.out.println("---------------aaaaaaaaaaaaaaaaaaa-----RouteCurrentAddress------" + RouteCurrentAddress);

        CallpostUserCoordinatesToServerInActivityForStarted = ApiUtils.getAPIService("https://accounts.fieldroute.example/standard/api/user/PostUserGetCordinates/").postUserCoordinatesToServerInActivityForStarted(PreferenceUtils.getUserIdFromThePreference(RouteContext),
                String.valueOf(RouteLatLng.longitude), String.valueOf(RouteLatLng.latitude), batterylevel(RouteContext), PreferenceUtils.getlatestSignalStatus(RouteContext), RouteCurrentAddress, RouteMeetingId, "Yes", "No", "Started", isMockLocEnabled);
        CallpostUserCoordinatesToServerInActivityForStarted.enqueue(new Callback<ResponseBody>() {
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject mJsonObject = new JSONObject(response.body().string());
                        // A missing or non-numeric Success throws JSONException and ends up as
                        // error 44. Any value other than 1 passes the server's Msg on as a
                        // failure.
                        if (mJsonObject.getInt("Success") == 1) {
                            // Storing the meeting id is what makes later clicks and
                            // getTheButtonText treat this route as started, so it happens only
                            // after the server reports success.
                            PreferenceUtils.addMeetingIdToTheStaredRoute(RouteContext, RouteMeetingId, RouteMOT, RouteClientName);
                            RouteOnRouteButtonClickResponse.OnRouteButtonStartRouteSuccess(mJsonObject.getString("Msg"));
                        } else
                            RouteOnRouteButtonClickResponse.OnRouteButtonStartRouteFail(mJsonObject.getString("Msg"), RouteContext.getString(R.string.alert), false);

                    } catch (JSONException | IOException mE) {
                        RouteOnRouteButtonClickResponse.OnRouteButtonStartRouteFail(RouteContext.getString(R.string.justErrorCode) + " 44", RouteContext.getString(R.string.internalError), false);
                    }
                } else {
                    RouteOnRouteButtonClickResponse.OnRouteButtonStartRouteFail(RouteContext.getString(R.string.justErrorCode) + " 45", RouteContext.getString(R.string.internalError), false);
                }
            }

            public void onFailure(Call<ResponseBody> call, Throwable mThrowable) {
                // A call cancelled by onStopMvpIntractor is no network failure.
                if (call.isCanceled())
                    return;
                // Only a real network failure reaches here. Unlike the other start failures, it
                // passes true as the last argument.
                RouteOnRouteButtonClickResponse.OnRouteButtonStartRouteFail(RouteContext.getString(R.string.noInternetMessage) + " 46", RouteContext.getString(R.string.noInternetAlert), true);
            }
        });
    }

    // endpoints to get the end coordinates
    private void postTheEndRouteToTheServer() {

        String isMockLocEnabled = "No";
        if (RouteisMockLocEnabled) {
            isMockLocEnabled = "Yes";
        }


        CallpostUserCoordinatesToServerInActivityForEnded = ApiUtils.getAPIService("https://accounts.fieldroute.example/standard/api/user/PostUserGetCordinates/").postUserCoordinatesToServerInActivityForEnded(PreferenceUtils.getUserIdFromThePreference(RouteContext),
                String.valueOf(RouteLatLng.longitude), String.valueOf(RouteLatLng.latitude), batterylevel(RouteContext), PreferenceUtils.getlatestSignalStatus(RouteContext), RouteCurrentAddress, RouteMeetingId, "No", "Yes", isMockLocEnabled);

        CallpostUserCoordinatesToServerInActivityForEnded.enqueue(new Callback<ResponseBody>() {
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject mJsonObject = new JSONObject(response.body().string());
                        if (mJsonObject.getInt("Success") == 1) {
                            // Marks the route as ended, so a repeat end click takes the
                            // already-ended path in performEndRouteAsyncTask and posts nothing.
                            PreferenceUtils.setStartedRouteEnded(RouteContext);
                            RouteOnRouteButtonClickResponse.OnRouteButtonEndRouteSuccess(mJsonObject.getString("Msg"));
                        } else
                            RouteOnRouteButtonClickResponse.OnRouteButtonEndRouteFail(mJsonObject.getString("Msg"), RouteContext.getString(R.string.alert), false);

                    } catch (JSONException | IOException mE) {
                        RouteOnRouteButtonClickResponse.OnRouteButtonEndRouteFail(RouteContext.getString(R.string.justErrorCode) + " 47", RouteContext.getString(R.string.internalError), false);
                    }
                } else {
                    RouteOnRouteButtonClickResponse.OnRouteButtonEndRouteFail(RouteContext.getString(R.string.justErrorCode) + " 48", RouteContext.getString(R.string.internalError), false);
                }
            }

            public void onFailure(Call<ResponseBody> call, Throwable mThrowable) {
                if (call.isCanceled())
                    return;
                // Network failures on end also pass true, matching the start path.
                RouteOnRouteButtonClickResponse.OnRouteButtonEndRouteFail(RouteContext.getString(R.string.noInternetMessage) + " 49", RouteContext.getString(R.string.noInternetAlert), true);
            }
        });
    }

    // used to find the battery level of the mobile
    public static String batterylevel(Context context) {
        // Registering a null receiver just returns the sticky battery intent without subscribing
        // to anything.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int rawlevel = batteryIntent.getIntExtra("level", -1);
        float scale = batteryIntent.getIntExtra("scale", -1);
        Integer level = null;
        // scale is a float, so this is a float division. For example, level 45 with scale 50 gives
        // 0.9, and the method returns "90%". If both extras are missing, -1 / -1 gives 100%.
        float batteryLevelF = rawlevel / scale;
        float batteryLevel = batteryLevelF * 100;
        // The cast truncates, so 0.997 becomes 99, not 100.
        level = (int) batteryLevel;
        System.out.println("batteryPct" + level + "%");

        if (level == 0) {
            return 0 + "%";
        } else {
            return level + "%";
        }


    }
}
