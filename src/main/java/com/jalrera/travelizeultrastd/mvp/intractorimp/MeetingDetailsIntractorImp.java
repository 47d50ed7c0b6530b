/*
 * Downloads the list of travel modes with one Retrofit call and reports the result to a listener.
 * The call is stored so that onStopMvpIntractor can cancel it, after which the failure callback
 * returns without notifying anyone. Only a server reply with Success other than 1 sets the failure
 * flag to false; every other failure passes true, including HTTP errors, a missing body and
 * missing data.
 */
package com.jalrera.travelizeultrastd.mvp.intractorimp;

import android.content.Context;

import com.jalrera.travelizeultrastd.R;
import com.jalrera.travelizeultrastd.model.ModeOfTravelModel;
import com.jalrera.travelizeultrastd.mvp.intractor.MeetingDetailsIntractor;
import com.jalrera.travelizeultrastd.retrofitapi.ApiUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MeetingDetailsIntractorImp implements MeetingDetailsIntractor {

    public Call<ModeOfTravelModel> CallpostToGetTheListOfMOT=null;
    @Override
    public void onStopMvpIntractor() {
        if(CallpostToGetTheListOfMOT!=null)
            CallpostToGetTheListOfMOT.cancel();
    }

    @Override
    public void reqToGetTheMOTListFromTheServer(final Context context, final OnMOTDetailsDownlodeLisner lisner) {
        // The request sends only an empty string as its argument.
        CallpostToGetTheListOfMOT=ApiUtils.getAPIService("https://api.example/standard/api/user/PostTravelByList/").postToGetTheListOfMOT("");
        CallpostToGetTheListOfMOT.enqueue(new Callback<ModeOfTravelModel>() {
            @Override
            public void onResponse(Call<ModeOfTravelModel> call, Response<ModeOfTravelModel> response) {
                if(response.isSuccessful()){
                    if(response.body()!=null){
                        // Checks run in order: status, body, Success, then data. A non-null but
                        // empty list still counts as success.
                        if(response.body().getSuccess()==1){
                            if(response.body().getData()!=null){
                                lisner.OnMOTListDownlodeSuccess((ArrayList)response.body().getData());
                            }else
                                lisner.OnMOTListDownlodeFail(context.getString(R.string.justErrorCode)+" 66",context.getString(R.string.internalError),true);
                        }else
                            lisner.OnMOTListDownlodeFail(response.body().getErrorMessage(),context.getString(R.string.alert),false);

                    }else
                        lisner.OnMOTListDownlodeFail(context.getString(R.string.justErrorCode)+" 65",context.getString(R.string.internalError),true);
                }else
                    lisner.OnMOTListDownlodeFail(context.getString(R.string.justErrorCode)+" 64",context.getString(R.string.internalError),true);

            }

            @Override
            public void onFailure(Call<ModeOfTravelModel> call, Throwable t) {
                if (call.isCanceled())
                    return;
                // A transport error reports code 63 as no internet.
                lisner.OnMOTListDownlodeFail(context.getString(R.string.noInternetMessage)+" 63",context.getString(R.string.noInternetAlert),true);

            }
        });
    }
}
