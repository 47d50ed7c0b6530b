package com.jalrera.travelizeultrastd.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.google.gson.Gson;
import com.jalrera.travelizeultrastd.database.OfflineDatabase;
import com.jalrera.travelizeultrastd.retrofitapi.ApiUtils;
import com.jalrera.travelizeultrastd.utils.PreferenceUtils;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Uploads the points TrackingService stored offline, the same way the refresh item of
 * NavigationActivity does, and deletes them only after a 2xx answer.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
                              SyncResult syncResult) {
        OfflineDatabase offlineDatabase = new OfflineDatabase(getContext());
        try {
            // Runs on the sync thread, so the call is made synchronously.
            Response<ResponseBody> response = ApiUtils.getAPIService("https://accounts.tracker.example/standard/api/user/PostSaveOfflineCords/")
                    .postOfflineCoordinatesToTheServer(new Gson().toJson(offlineDatabase.getUserLocFromDb()),
                            PreferenceUtils.getUserIdFromThePreference(getContext())).execute();
            if (response.isSuccessful()) {
                offlineDatabase.deleteAllLocFromDb();
            } else {
                syncResult.stats.numIoExceptions++;
            }
        } catch (IOException e) {
            // A soft error: the system retries later and the rows stay.
            syncResult.stats.numIoExceptions++;
        }
    }
}
