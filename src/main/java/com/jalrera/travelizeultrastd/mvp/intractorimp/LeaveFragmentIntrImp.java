/*
 * Loads the logged-in user's leave list and cancels a leave request by id, each through an
 * enqueued Retrofit call whose outcome is forwarded to a listener. The two Call fields hold the
 * latest request of each kind so that mvpOnStop can cancel them. Both failure callbacks return
 * early when their call was cancelled. The list load checks the saved login first and reports a
 * lost session through the listener without contacting the server. The cancel reply is parsed by
 * hand from the raw body, while the list reply arrives already mapped to a model.
 */
package com.jalrera.travelizeultrastd.mvp.intractorimp;

import android.content.Context;

import com.jalrera.travelizeultrastd.R;
import com.jalrera.travelizeultrastd.model.LeaveModel;
import com.jalrera.travelizeultrastd.mvp.intractor.LeaveFragIntrector;
import com.jalrera.travelizeultrastd.retrofitapi.ApiUtils;
import com.jalrera.travelizeultrastd.utils.PreferenceUtils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LeaveFragmentIntrImp implements LeaveFragIntrector {
    public Call<LeaveModel> callpostToGetTheLeaveList = null;
    public Call<ResponseBody> callpostToCancelTheLeave=null;

    @Override
    public void mvpOnStop() {
        // Either field is still null if its request was never made on this instance, hence the
        // checks.
        if (callpostToGetTheLeaveList != null)
            callpostToGetTheLeaveList.cancel();
        if(callpostToCancelTheLeave!=null)
            callpostToCancelTheLeave.cancel();
    }
    @Override
    public void postReqToCancelLeaveFromServer(String leaveReqId, final LeaveCancelLisner lisner,final Context context) {
        // Only the leave request id is sent; no user id goes with the cancel.
        callpostToCancelTheLeave=ApiUtils.getAPIService("https://api.example/standard/api/user/PostCancelLeave/").postToCancelTheLeave(leaveReqId);
        callpostToCancelTheLeave.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-2xx status reports code 27 with the no-internet title but the flag false,
                // so it is not marked as a connectivity failure.
                if(response.isSuccessful()){
                    try {
                        // The body stream is read once. A missing Success or Msg key, or a read
                        // error, falls to the catch and reports code 26.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        // On Success 1 only the server's message reaches the success callback; any
                        // other value forwards Msg as the failure text.
                        if (jsonObject.getInt("Success") == 1)
                            lisner.OnLeaveCancelSuccess(jsonObject.getString("Msg"));
                        else
                            lisner.OnLeaveCancelFail(jsonObject.getString("Msg"),context.getString(R.string.alert),false);
                    } catch (JSONException | IOException e) {
                        lisner.OnLeaveCancelFail(context.getString(R.string.justErrorCode)+" 26",context.getString(R.string.alert),false);
                    }
                }else
                    lisner.OnLeaveCancelFail(context.getString(R.string.justErrorCode)+" 27",context.getString(R.string.noInternetAlert),false);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (call.isCanceled())
                    return;
                // A transport error reports code 28 with the flag true.
                lisner.OnLeaveCancelFail(context.getString(R.string.noInternetMessage)+" 28",context.getString(R.string.noInternetAlert),true);
            }
        });
    }

    @Override
    public void postToDOwnlodeTheLeaveListFromServer(Context context, LeaveListLoadLisner lisner) {
        // Without a saved login the server is not contacted, and the listener is told the session
        // is lost under the alert title.
        if (PreferenceUtils.checkUserisLogedin(context))
            postToDownlodeTheLeaveList(context, lisner);
        else
            lisner.OnLeaveListLoadfail(context.getString(R.string.SessionLost), context.getString(R.string.alert), false);
    }

    private void postToDownlodeTheLeaveList(final Context context, final LeaveListLoadLisner lisner) {
        //str=PostLeaveList as POST

        callpostToGetTheLeaveList = ApiUtils.getAPIService("https://api.example/standard/api/user/PostLeaveList/").postToGetTheLeaveList(PreferenceUtils.getUserIdFromThePreference(context));
        // The user id from preferences is the only argument sent.
        callpostToGetTheLeaveList.enqueue(new Callback<LeaveModel>() {
            @Override
            public void onResponse(Call<LeaveModel> call, Response<LeaveModel> response) {
                String msg = context.getString(R.string.internalError);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        LeaveModel leaveMpdel = response.body();
                        if (leaveMpdel.getSuccess() == 1) {
                            // The data list is passed on without a null or size check, so an empty
                            // list still arrives as a success.
                            lisner.OnLeaveListLoadSuccess((ArrayList) leaveMpdel.getData());
                        } else {
                            // The server's error text becomes the failure message, shown under the
                            // alert title.
                            lisner.OnLeaveListLoadfail(leaveMpdel.getErrorMsg(), context.getString(R.string.alert), false);
                        }
                    } else {
                        // A successful status with no body reports code 23 after the
                        // contact-support text.
                        lisner.OnLeaveListLoadfail(context.getString(R.string.contact_support) + " 23", msg, false);
                    }
                } else {
                    // A non-2xx status reports code 24 under the alert title.
                    lisner.OnLeaveListLoadfail(context.getString(R.string.justErrorCode)+" 24", context.getString(R.string.alert), false);
                }
            }

            @Override
            public void onFailure(Call<LeaveModel> call, Throwable t) {
                if (call.isCanceled())
                    return;
                // A transport error reports code 25 with the flag true.
                lisner.OnLeaveListLoadfail(context.getString(R.string.noInternetMessage)+" 25", context.getString(R.string.noInternetAlert), true);

            }
        });
    }


}
