/*
 * Sends a meeting's status to a server and reports the outcome to a listener. The public request
 * method fills the shared Temp fields from its arguments and from the start-route preferences,
 * then starts a PostMeetStatusToTheServer task. That task form-encodes those fields and posts them
 * through performPostCall on a background thread, then parses the reply with Gson and calls the
 * listener's success or fail method. Two private methods build a similar request through Retrofit
 * and map its outcome to the same listener calls. onStopMvpIntractor cancels the task while it is
 * running.
 */
package com.jalrera.travelizeultrastd.mvp.intractorimp;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.jalrera.travelizeultrastd.R;
import com.jalrera.travelizeultrastd.model.CommRespModel;
import com.jalrera.travelizeultrastd.mvp.intractor.MeetingStatusFragmentIntractor;
import com.jalrera.travelizeultrastd.retrofitapi.APIService;
import com.jalrera.travelizeultrastd.retrofitapi.ApiUtils;
import com.jalrera.travelizeultrastd.utils.PreferenceUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MeetingStatusFragmentIntractorImp implements MeetingStatusFragmentIntractor {
    /**
     * Holds the task started by the latest request, or null before the first one;
     * onStopMvpIntractor uses it to cancel that task.
     */
    public PostMeetStatusToTheServer postMeetStatusToTheServer;
    /**
     * The Temp fields are written by reqToUplodeTheMeetingStatusToTheServer and read later by the
     * task, so each task sends whatever values the most recent request stored.
     */
    public String TempMeetingID = null;
    public String TempStatus = null;
    public String TempRemarks = null;
    public String TempAttachment = null;
    public String TempModeOfTravel = null;
    public String TempOnTime = null;
    public String TempOnDate = null;
    /**
     * When true, the task adds OnTime and OnDate to the form body; it is true only for status code
     * 2.
     */
    public boolean TempIsStatusFollowup = false;
    /**
     * The listener and context are kept so onPostExecute can report the result and look up message
     * strings after the request method has returned.
     */
    public OnMeetingStatusUplodeLisner TemponMeetingStatusUplodeLisner = null;
    public Context TempContext = null;

    public MeetingStatusFragmentIntractorImp() {
        postMeetStatusToTheServer = null;
    }

    @Override
    public void reqToUplodeTheMeetingStatusToTheServer(Context context, int callStatusIs, String OnTime, String OnDate, OnMeetingStatusUplodeLisner onMeetingStatusUplodeLisner, String attachment, String remark) {
        System.out.println("hhhhhhhhhhhhhhhhhhhhhh--------1--------" + callStatusIs);
        System.out.println("hhhhhhhhhhhhhhhhhhhhhh--------2--------" + OnTime);
        System.out.println("hhhhhhhhhhhhhhhhhhhhhh---------3-------" + OnDate);
        System.out.println("hhhhhhhhhhhhhhhhhhhhhh----------4------" + OnDate);
        System.out.println("hhhhhhhhhhhhhhhhhhhhhh------------5----" + PreferenceUtils.getMeetingIdFromStartRoutePreference(context));
        System.out.println("hhhhhhhhhhhhhhhhhhhhhh--------------6--" + PreferenceUtils.getMOTFromStartRoutePreference(context));
        TempContext = context;
        TemponMeetingStatusUplodeLisner = onMeetingStatusUplodeLisner;
        TempMeetingID = PreferenceUtils.getMeetingIdFromStartRoutePreference(context);
        TempRemarks = remark;

        // A null attachment becomes an empty string, because URLEncoder.encode on a null value
        // would throw inside performPostCall and turn the upload into a no-internet failure.
        if (attachment == null)
            TempAttachment = "";
        else
            TempAttachment = attachment;
        TempModeOfTravel = PreferenceUtils.getMOTFromStartRoutePreference(context);

        // Status codes map as follows: 2 gives "Follow up" with its time and date, 1 gives
        // "Completed" and 3 gives "Cancelled". Any other code leaves TempStatus at its previous
        // value, which is null on the first request.
        if (callStatusIs == 2) {
            TempStatus = "Follow up";
            TempOnTime = OnTime;
            TempOnDate = OnDate;
            TempIsStatusFollowup = true;
        } else {
            if (callStatusIs == 1) {
                TempStatus = "Completed";
            } else if (callStatusIs == 3) {
                TempStatus = "Cancelled";
            }
            TempIsStatusFollowup = false;
        }

        // An AsyncTask instance can execute only once, so each request creates a new task.
        postMeetStatusToTheServer = new PostMeetStatusToTheServer();
        postMeetStatusToTheServer.execute();
    }

    /**
     * Joins the entries as key=value pairs separated by "&", with each key and value URL-encoded
     * in UTF-8. For example, a single entry Status to "Follow up" gives "Status=Follow+up". Pairs
     * follow HashMap iteration order, an empty map gives "", and a null key or value throws.
     */
    public static String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Always sends "Follow up" and ignores callStatusIs. The meeting ID and mode of travel are
     * read from the preferences when the call is made, not taken from the Temp fields.
     */
    private void performFollowupPostToTheServer(final Context context, int callStatusIs,
                                                String OnTime, String OnDate,
                                                final OnMeetingStatusUplodeLisner onMeetingStatusUplodeLisner, String attachment, String remark) {
        String callLogStatus = "Follow up";
        APIService mAPIService = ApiUtils.getAPIService("https://api.example/standard/api/user/PostUpdateExpenseNStatus/");
        if (attachment == null) {
            attachment = "";
        }
        mAPIService.postToUpdateTheMeetingStatusOfFollowup(PreferenceUtils.getMeetingIdFromStartRoutePreference(context), callLogStatus, remark,
                OnTime, OnDate, attachment, PreferenceUtils.getMOTFromStartRoutePreference(context)).enqueue(new Callback<CommRespModel>() {
            @Override
            public void onResponse(Call<CommRespModel> call, Response<CommRespModel> response) {
                // The listener hears success only when the HTTP call succeeds and the body's
                // success flag is 1. Any other flag passes on the server's message, and a non-2xx
                // reply reports error code "54b". The final boolean is true only for the network
                // failure in onFailure.
                if (response.isSuccessful()) {
                    if (response.body().getSuccess() == 1) {
                        onMeetingStatusUplodeLisner.onMeetingStatusUplodeSuccess(response.body().getMsg());
                    } else {
                        onMeetingStatusUplodeLisner.onMeetingStatusUplodeFail(response.body().getMsg(), context.getString(R.string.alert), false);
                    }
                } else {
                    onMeetingStatusUplodeLisner.onMeetingStatusUplodeFail((context.getString(R.string.justErrorCode) + " 54b"), context.getString(R.string.internalError), false);
                }
            }

            @Override
            public void onFailure(Call<CommRespModel> call, Throwable t) {
                onMeetingStatusUplodeLisner.onMeetingStatusUplodeFail(context.getString(R.string.noInternetMessage) + " 53", context.getString(R.string.noInternetAlert), true);
            }
        });
    }

    /**
     * callLogStatus stays an empty string for any code other than 1 or 3, and OnTime and OnDate
     * are not sent.
     */
    private void performOtherThanFollowupPostToTheServer(final Context context, int callStatusIs,
                                                         String OnTime, String OnDate,
                                                         final OnMeetingStatusUplodeLisner onMeetingStatusUplodeLisner, String attachment, String remark) {
        String callLogStatus = "";
        if (callStatusIs == 1) {
            callLogStatus = "Completed";
        } else if (callStatusIs == 3) {
            callLogStatus = "Cancelled";
        }
        if (attachment == null) {
            attachment = "";
        }
        APIService mAPIService = ApiUtils.getAPIService("https://api.example/standard/api/user/PostUpdateExpenseNStatus/");
        mAPIService.postToUpdateTheMeetingStatusOfOtherThanFollowup(PreferenceUtils.getMeetingIdFromStartRoutePreference(context), callLogStatus, remark,
                attachment, PreferenceUtils.getMOTFromStartRoutePreference(context)).enqueue(new Callback<CommRespModel>() {
            @Override
            public void onResponse(Call<CommRespModel> call, Response<CommRespModel> response) {
                if (response.isSuccessful()) {
                    if (response.body().getSuccess() == 1) {
                        onMeetingStatusUplodeLisner.onMeetingStatusUplodeSuccess(response.body().getMsg());
                    } else {
                        onMeetingStatusUplodeLisner.onMeetingStatusUplodeFail(response.body().getMsg(), context.getString(R.string.alert), false);
                    }
                } else {
                    // "54a" marks an HTTP error from this path, so it can be told apart from "54b"
                    // on the follow-up path.
                    onMeetingStatusUplodeLisner.onMeetingStatusUplodeFail((context.getString(R.string.justErrorCode) + " 54a"), context.getString(R.string.internalError), false);
                }
            }

            @Override
            public void onFailure(Call<CommRespModel> call, Throwable t) {
                onMeetingStatusUplodeLisner.onMeetingStatusUplodeFail(context.getString(R.string.noInternetMessage) + " 53", context.getString(R.string.noInternetAlert), true);
            }
        });
    }

    public class PostMeetStatusToTheServer extends AsyncTask<String, String, String> {
        PostMeetStatusToTheServer() {
        }

        @Override
        public String doInBackground(String... paramss) {
            return buildAndPostRequest();
        }

        /**
         * The request always carries the same five fields, plus OnTime and OnDate when the status
         * is follow-up.
         */
        public String buildAndPostRequest() {
            String url = "https://api.example/standard/api/user/PostUpdateExpenseNStatus/";
            HashMap<String, String> reqParams = new HashMap<>();
            reqParams.put("MeetingID", TempMeetingID);
            reqParams.put("Status", TempStatus);
            reqParams.put("Remarks", TempRemarks);
            reqParams.put("Attachment", TempAttachment);
            reqParams.put("ModeOfTravel", TempModeOfTravel);
            if (TempIsStatusFollowup) {
                reqParams.put("OnTime", TempOnTime);
                reqParams.put("OnDate", TempOnDate);
            }
            return performPostCall(url, reqParams);
        }

        /**
         * This runs on the main thread with the result of doInBackground. performPostCall returns
         * "" for a non-200 reply as well as for an exception, so both cases reach the no-internet
         * branch with the retry flag set to true.
         */
        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                if (!result.equals("")) {
                    // A non-empty body that is not valid JSON makes Gson throw here.
                    CommRespModel meetStatusUpdatedModel = new Gson().fromJson(result, CommRespModel.class);
                    if (meetStatusUpdatedModel.getSuccess() == 1) {
                        TemponMeetingStatusUplodeLisner.onMeetingStatusUplodeSuccess(meetStatusUpdatedModel.getMsg());
                    } else {
                        TemponMeetingStatusUplodeLisner.onMeetingStatusUplodeFail(meetStatusUpdatedModel.getMsg(), TempContext.getString(R.string.alert), false);
                    }
                } else {
                    TemponMeetingStatusUplodeLisner.onMeetingStatusUplodeFail((TempContext.getString(R.string.noInternetMessage) + " 53"), TempContext.getString(R.string.noInternetAlert), true);
                }
            } else {
                TemponMeetingStatusUplodeLisner.onMeetingStatusUplodeFail((TempContext.getString(R.string.noInternetMessage) + " 53"), TempContext.getString(R.string.noInternetAlert), true);
            }
        }
    }

    /**
     * Posts the form body with 30-second connect and read timeouts and returns the response text.
     * The body is read only when the status is 200; any other status returns "".
     */
    public static String performPostCall(String requestURL, HashMap<String, String> postDataParams) {
        URL url;
        String response = "";
        HttpURLConnection conn = null;
        try {
            url = new URL(requestURL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(30000);
            conn.setConnectTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(getPostDataString(postDataParams));
            writer.flush();
            writer.close();
            os.close();
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while ((line = br.readLine()) != null) {
                    // readLine drops line breaks, so a multi-line reply is joined into one string
                    // with no separators.
                    response += line;
                }
                br.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Also frees the connection's streams when the write or the read fails.
            if (conn != null)
                conn.disconnect();
        }
        return response;
    }

    @Override
    public void onStopMvpIntractor() {
        // Only a RUNNING task is cancelled. Cancelling with true interrupts the background thread,
        // and a cancelled AsyncTask calls onCancelled instead of onPostExecute, so the listener is
        // not notified.
        if (postMeetStatusToTheServer != null) {
            if (postMeetStatusToTheServer.getStatus() == AsyncTask.Status.RUNNING) {
                postMeetStatusToTheServer.cancel(true);
            }
        }
    }
}
