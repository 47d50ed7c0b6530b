/*
 * Fetches from the server the distance travelled and time taken for the meeting whose route is
 * stored as started, and passes both to a listener. The call is kept in a field so that
 * onStopMvpIntractor can cancel it, and a cancelled call gives no callback.
 */
package com.jalrera.travelizeultrastd.mvp.intractorimp;

import android.content.Context;

import com.jalrera.travelizeultrastd.R;
import com.jalrera.travelizeultrastd.mvp.intractor.DistanceTravelledIntractor;
import com.jalrera.travelizeultrastd.retrofitapi.ApiUtils;
import com.jalrera.travelizeultrastd.utils.PreferenceUtils;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DistanceTravelledIntractorImp implements DistanceTravelledIntractor {

    /**
     * Keeps the latest request so it can be cancelled. Each fetch replaces the previous one.
     */
    public Call<ResponseBody> postToGetTheDistanceTravelled = null;

    @Override
    public void getDistanceTravelledAndTimeTakenFromTheServer(Context context, OnDistanceTravelledDownlodeLisner listener) {
        // Uses the meeting id stored when the route was started, so this is meant for a route that
        // is in progress or just ended.
        postToGetTheDistanceTravelled = ApiUtils.getAPIService("https://accounts.fieldroute.example/standard/api/user/PostUpdateDistance/").postToGetTheDistanceTravelled(PreferenceUtils.getMeetingIdFromStartRoutePreference(context));
        postToGetTheDistanceTravelled.enqueue(new Callback<ResponseBody>() {
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject mJsonObject = new JSONObject(response.body().string());
                        // Both values are read as strings, in the listener's order: distance,
                        // then time. A missing key lands in the error 50 path.
                        listener.OnDistanceTravelledDownlodeSuccess(mJsonObject.getString("DistanceTravelled"), mJsonObject.getString("TimeTaken"));
                    } catch (JSONException | IOException mE) {
                        listener.OnDistanceTravelledDownlodeFail(context.getString(R.string.justErrorCode) + " 50", context.getString(R.string.internalError), false);
                    }
                } else {
                    // A non-2xx HTTP status is treated as internal error 51 and is not parsed.
                    listener.OnDistanceTravelledDownlodeFail(context.getString(R.string.justErrorCode) + " 51", context.getString(R.string.internalError), false);
                }
            }

            public void onFailure(Call<ResponseBody> call, Throwable mThrowable) {
                // A cancelled call is ignored. Unlike the route posts, a real network failure
                // passes false as the last argument.
                if (call.isCanceled())
                    return;
                listener.OnDistanceTravelledDownlodeFail(context.getString(R.string.noInternetMessage) + " 52", context.getString(R.string.noInternetAlert), false);
            }
        });

    }

    @Override
    public void onStopMvpIntractor() {
        if (postToGetTheDistanceTravelled != null)
            postToGetTheDistanceTravelled.cancel();
    }
}
