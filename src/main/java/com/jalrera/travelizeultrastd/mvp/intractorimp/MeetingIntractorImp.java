/*
 * Downloads the user's meetings for a date through Retrofit, and cancels a meeting through an
 * AsyncTask that posts a data map and parses the JSON reply. The list call is kept in a field so
 * that onStopMvpIntractor can cancel it; a stop cancels only that call. A cancel request first
 * stores its model, listener, context and reschedule flag in fields and then creates the task. The
 * task's field initializers copy those values at construction, and onPostExecute uses the copies.
 * The list reply is a JSON array whose first element carries the Success flag and message for the
 * whole response.
 */
package com.jalrera.travelizeultrastd.mvp.intractorimp;

import android.content.Context;
import android.os.AsyncTask;

import com.jalrera.travelizeultrastd.R;
import com.jalrera.travelizeultrastd.model.MeetingModel;
import com.jalrera.travelizeultrastd.mvp.intractor.MeetingIntractor;
import com.jalrera.travelizeultrastd.retrofitapi.ApiUtils;
import com.jalrera.travelizeultrastd.utils.PreferenceUtils;
import com.jalrera.travelizeultrastd.utils.ServerConnectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MeetingIntractorImp implements MeetingIntractor {
    /**
     * The cancel request's state lives in fields because onPostExecute reads it later. Each task
     * copies them when it is created, so a second cancel before the first completes does not
     * change the first one's model, listener or flag.
     */
    public MeetingModel meetingModel=null;
    public boolean isAndReschedule=false;

    public Call<List<MeetingModel>> CallpostToGetTheMeetingList=null;
    public OnCancelTheMeetingLisner onCancelTheMeetingLisner=null;
    public Context contextCancel=null;
    /**
     * Points to the most recent cancel task; starting another cancel replaces the reference
     * without stopping the earlier task.
     */
    public AsyncTaskToSaveTheMeetingToServer asyncTaskToSaveTheMeetingToServer=null;
    @Override
    public void reqToCancelTheMeetingFromTheServer(MeetingModel meetingModel, Context contexts, OnCancelTheMeetingLisner lisner, boolean isAndReschedule) {
        // These fields must be set before the task is constructed below, because its initializers
        // read them then. Setting them after the new would give the task the previous cancel's
        // values.
        this.isAndReschedule=isAndReschedule;
        this.meetingModel = meetingModel;
        // Data handed to the post call: the meeting id and a Cancelled status, with the remaining
        // fields filled with NA or empty values.
        HashMap hashMap = new HashMap();
        hashMap.put("MeetingID", meetingModel.getMeetingID());
        hashMap.put("Status", "Cancelled");
        hashMap.put("Remarks", "NA");
        hashMap.put("Attachment", "");
        hashMap.put("ModeOfTravel", "NA");
        hashMap.put("MotID", "NA");
        onCancelTheMeetingLisner=lisner;
        contextCancel=contexts;
        // doInBackground runs off the main thread and onPostExecute runs back on it, so the
        // listener is called on the main thread.
        asyncTaskToSaveTheMeetingToServer=new AsyncTaskToSaveTheMeetingToServer();
        asyncTaskToSaveTheMeetingToServer.execute(hashMap);

    }

    @Override
    public void onStopMvpIntractor() {
        // A cancel task that is already running still finishes and reports to its listener.
        if (CallpostToGetTheMeetingList != null)
            CallpostToGetTheMeetingList.cancel();
    }

    @Override
    public void reqToServerToGetTheListOfMeetings(Context context, String date, MeetingListDownlodeLisner lisner) {
        // Without a saved login nothing is sent, and the listener gets the session-lost message
        // under the alert title.
        if (PreferenceUtils.checkUserisLogedin(context))
            performMeetingListDownlode(context, date, lisner);
        else
            lisner.OnMeetingListDownlodeFail(context.getString(R.string.SessionLost), context.getString(R.string.alert), false);
    }

    private void performMeetingListDownlode(final Context context, String date, final MeetingListDownlodeLisner lisner) {
        // Sends the user id from preferences and the requested date.
        CallpostToGetTheMeetingList = ApiUtils.getAPIService("https://api.example/standard/api/user/PostMeetingCount/").postToGetTheMeetingList(PreferenceUtils.getUserIdFromThePreference(context), date);
        CallpostToGetTheMeetingList.enqueue(new Callback<List<MeetingModel>>() {
            @Override
            public void onResponse(Call<List<MeetingModel>> call, Response<List<MeetingModel>> response) {
                // A non-2xx status reports code 33 under the internal-error title.
                if (response.isSuccessful()) {
                    // An empty array has no element to carry a status, so it is reported as code
                    // 30.
                    if (response.body().size() > 0) {
                        // The first element's Success decides the outcome for the whole response.
                        // On 1 the whole list, that first element included, goes to the listener.
                        if (response.body().get(0).getSuccess() == 1) {
                            lisner.OnMeetingListDownlodeSuccess((ArrayList) response.body());
                        } else
                            lisner.OnMeetingListDownlodeFail(response.body().get(0).getMsg(), context.getString(R.string.alert), false);
                    } else
                        lisner.OnMeetingListDownlodeFail(context.getString(R.string.justErrorCode)+" 30", context.getString(R.string.alert), false);

                } else
                    lisner.OnMeetingListDownlodeFail(context.getString(R.string.justErrorCode)+" 33", context.getString(R.string.internalError), false);
            }

            @Override
            public void onFailure(Call<List<MeetingModel>> call, Throwable t) {
                if (call.isCanceled())
                    return;
                System.out.println("ggggggggggggggg------------t-------------------"+t.getLocalizedMessage());
                // A transport error that was not caused by a stop reports code 34 with the flag
                // true.
                lisner.OnMeetingListDownlodeFail(context.getString(R.string.noInternetMessage)+" 34", context.getString(R.string.noInternetAlert), true);
            }
        });
    }

    public class AsyncTaskToSaveTheMeetingToServer extends AsyncTask {
        public MeetingModel meetingModel = MeetingIntractorImp.this.meetingModel;
        public boolean isAndReschedule = MeetingIntractorImp.this.isAndReschedule;
        public OnCancelTheMeetingLisner onCancelTheMeetingLisner = MeetingIntractorImp.this.onCancelTheMeetingLisner;
        public Context contextCancel = MeetingIntractorImp.this.contextCancel;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(Object[] params) {
            // The first execute argument is the map built by the cancel request.
            HashMap data = (HashMap) params[0];
            // The blocking post runs here, off the main thread, and its string result goes to
            // onPostExecute.
            String result = ServerConnectionUtils.performPostCall("https://api.example/standard/api/user/PostUpdateExpenseNStatus/", data);
            return result;
        }

        @Override
        public void onPostExecute(Object result) {
            String response = (String) result;
            super.onPostExecute(response);
            System.out.println("uuuuuuuuuuuu----response---------" + response);
            JSONObject object = null;
            try {
                // A reply that is not a JSON object, or that lacks Success, throws JSONException
                // and is reported as a Json Error under the internal-error title.
                object = new JSONObject(response);
                int success = object.getInt("Success");

                if (success == 1) {
                    // The listener hears of success only when clearing the stored started-route
                    // meeting id returns true; otherwise no callback is made.
                    if(PreferenceUtils.clearTheStartedRouteMeetingIdFromTheSharedPreference(contextCancel))
                        onCancelTheMeetingLisner.OnMeetingCancelSuccessLisner("Successfully cancelled", isAndReschedule, meetingModel);

                } else {
                    // Any Success other than 1 forwards the server's Msg under the alert title
                    // with the flag false.
                    onCancelTheMeetingLisner.OnMeetingCancelFailLisner(object.getString("Msg"), contextCancel.getString(R.string.alert), false);
                }
            } catch (JSONException e) {
                onCancelTheMeetingLisner.OnMeetingCancelFailLisner(contextCancel.getString(R.string.justErrorCode)+" Json Error",contextCancel.getString(R.string.internalError),false);
            }

        }
    }
}
