/*
 * Fetches the list of leave types and submits a leave request through Retrofit, turning each
 * server reply into a success or failure call on the caller's listener. Each request's Call is
 * kept in a field so that reqToMVPOnStop can cancel whichever one is in flight. A new request
 * overwrites its field, so only the latest call of each kind can be cancelled. Failure callbacks
 * get three things: a message ending in a code that names the branch that failed, a title string,
 * and a flag that is true only when the transport itself failed. Submitting a leave first checks
 * the saved login state.
 */
package com.jalrera.travelizeultrastd.mvp.intractorimp;

import android.content.Context;

import com.jalrera.travelizeultrastd.R;
import com.jalrera.travelizeultrastd.model.LeaveTypeModel;
import com.jalrera.travelizeultrastd.mvp.intractor.LeaveApplyInteractor;
import com.jalrera.travelizeultrastd.retrofitapi.ApiUtils;
import com.jalrera.travelizeultrastd.utils.CommonFunc;
import com.jalrera.travelizeultrastd.utils.PreferenceUtils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LeaveApplyInteractorImp implements LeaveApplyInteractor{
    /**
     * Holds the pending leave-type request so a stop can cancel it; each new download replaces it.
     */
    public Call<LeaveTypeModel> CallpostToGetTheLeaveTypeList=null;
    /**
     * Holds the pending leave submission, replaced each time a leave is posted.
     */
    public Call<ResponseBody> CallpostReqToApplyForLeave=null;

    @Override
    public void reqToMVPOnStop() {
        // Cancelling an enqueued Retrofit call still delivers onFailure; the callbacks below return
        // there at once, so the listener gets no no-internet failure after a stop.
        if(CallpostToGetTheLeaveTypeList!=null)
            CallpostToGetTheLeaveTypeList.cancel();
        if(CallpostReqToApplyForLeave!=null)
            CallpostReqToApplyForLeave.cancel();

    }

    @Override
    public void reqToPostDownlodeLeaveTypesFromIntractor(final Context context, final OnLeaveTypePostLisner lisner) {
        // The request carries only an empty string and no user id.
        CallpostToGetTheLeaveTypeList=ApiUtils.getAPIService("https://api.example/standard/api/user/PostLeaveTypeList/").postToGetTheLeaveTypeList("");
        CallpostToGetTheLeaveTypeList.enqueue(new Callback<LeaveTypeModel>() {
            @Override
            public void onResponse(Call<LeaveTypeModel> call, Response<LeaveTypeModel> response) {
                // Title used for the internal-error branches; the branch that passes on the
                // server's message uses the alert title instead.
                String msg=context.getString(R.string.internalError);
                if(response.isSuccessful()){
                    if(response.body()!=null){
                        // Checks run in order: HTTP status, body present, Success equal to 1, data
                        // present, data non-empty. Each failing step reports its own code; for
                        // example, Success 1 with an empty list reports code 15.
                        if(response.body().getSuccess()==1){
                            if (response.body().getData() != null) {
                                // An empty list is treated as a failure, so the success callback
                                // never receives an empty leave-type list.
                                if(response.body().getData().size()>0)
                                    lisner.OnLeaveTypePostSuccess((ArrayList)response.body().getData());
                                else
                                    lisner.OnLeaveTypePostFail(context.getString(R.string.justErrorCode)+" 15",msg,false);
                            }else
                                lisner.OnLeaveTypePostFail(context.getString(R.string.justErrorCode)+" 16",msg,false);
                        }else
                            lisner.OnLeaveTypePostFail(response.body().getMsg(),context.getString(R.string.alert),false);
                    }else
                        lisner.OnLeaveTypePostFail(context.getString(R.string.justErrorCode)+" 17",msg,false);
                }else
                    lisner.OnLeaveTypePostFail(context.getString(R.string.justErrorCode)+" 18",context.getString(R.string.ServerNotresponding),false);
            }

            @Override
            public void onFailure(Call<LeaveTypeModel> call, Throwable t) {
                if (call.isCanceled())
                    return;
                // Any transport error is reported as no internet, code 19, with the flag true.
                lisner.OnLeaveTypePostFail(context.getString(R.string.noInternetMessage)+" 19",context.getString(R.string.noInternetAlert),true);

            }
        });
    }

    @Override
    public void reqToPostLeaveApplyFromInteractor(Context context, String leaveTypeID, String fromDate,  String toDate, String reason, OnLeaveApplyLisner lisner) {
        // Without a saved login nothing is sent and a dialog is shown directly; the listener gets
        // no callback on this path.
        if (PreferenceUtils.checkUserisLogedin(context))
            postTheLeaveToServer(context,leaveTypeID,fromDate,toDate,reason,lisner);
        else
            CommonFunc.commonDialog(context,"Alert!","Session Lost Login back",false);
    }

    /**
     * The arguments are sent by position as TypeID, FromDate, ToDate and Remarks.
     */
    private void postTheLeaveToServer(final Context context,String leaveTypeId,String fromDate,String toDate,String reason,final OnLeaveApplyLisner lisner){
        // A null or empty to-date is replaced by the from-date, so that field is never sent null.
        if (toDate == null) {
            toDate = fromDate;
        } else if (toDate.isEmpty()) {
            toDate = fromDate;
        }
        // The user id is read from saved preferences and sent first, and the status argument is
        // always Requested.
        CallpostReqToApplyForLeave=ApiUtils.getAPIService("https://api.example/standard/api/user/PostAddLeaves/").postReqToApplyForLeave(PreferenceUtils.getUserIdFromThePreference(context),leaveTypeId,fromDate,toDate,reason,"Requested");
        CallpostReqToApplyForLeave.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String msg=context.getString(R.string.internalError);
                if (response.isSuccessful()) {
                    try {
                        // The raw body is read once as a string and parsed by hand. A missing
                        // Success or Msg key, or a read error, lands in the catch and reports code
                        // 20.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        // Only Success equal to 1 counts. Any other value sends the server's Msg
                        // to the fail callback under the alert title.
                        if(jsonObject.getInt("Success")==1)
                            lisner.OnLeaveApplySuccess(jsonObject.getString("Msg"),context.getString(R.string.alert),false);
                        else
                            lisner.OnLeaveApplyFail(jsonObject.getString("Msg"),context.getString(R.string.alert),false);
                    } catch (JSONException | IOException e) {
                        lisner.OnLeaveApplyFail(context.getString(R.string.justErrorCode)+" 20",msg,false);
                    }
                }else {
                    // A non-2xx status is reported as server not responding, code 21, with the
                    // flag false.
                    lisner.OnLeaveApplyFail(context.getString(R.string.justErrorCode)+" 21",context.getString(R.string.ServerNotresponding),false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (call.isCanceled())
                    return;
                // A transport error reports code 22 with the flag true, unless the call was
                // cancelled by a stop.
                lisner.OnLeaveApplyFail(context.getString(R.string.noInternetMessage)+" 22",context.getString(R.string.noInternetAlert),true);

            }
        });

    }
}
