/*
 * Requests the product list for the subscription id held in preferences, and each reply ends in
 * exactly one listener call. Gson fills ProductsModel; success needs HTTP 2xx, a body, Success 1
 * and non-null Data, and every other case has its own numbered code from 55 to 58. onFailure has
 * no cancel check, so any failure, a cancelled call included, reaches the listener with retry set
 * to true.
 */
package com.jalrera.travelizeultrastd.mvp.intractorimp;

import android.content.Context;

import com.jalrera.travelizeultrastd.R;
import com.jalrera.travelizeultrastd.model.ProductsModel;
import com.jalrera.travelizeultrastd.mvp.intractor.BusinessAddProductsIntractor;
import com.jalrera.travelizeultrastd.retrofitapi.ApiUtils;
import com.jalrera.travelizeultrastd.utils.PreferenceUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Downloads the product list of the user's subscription and reports it to the listener.
 */
public class BusinessAddProductsIntractorImp implements BusinessAddProductsIntractor {

    /**
     * Holds only the latest request; each new call replaces it.
     */
    public Call<ProductsModel> CallpostToGetTheProductslist = null;

    @Override
    public void reqToDownlodeProductsFromTheServer(final Context context, final ProductsDownlodeLisner lisner) {
        // The subscription id read from preferences is the only request value.
        CallpostToGetTheProductslist = ApiUtils.getAPIService("https://accounts.vendor.example/standard/api/user/PostProductList/").postToGetTheProductslist(PreferenceUtils.getsubscriptionIdFromThePreference(context));
        CallpostToGetTheProductslist.enqueue(new Callback<ProductsModel>() {
            @Override
            public void onResponse(Call<ProductsModel> call, Response<ProductsModel> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // The raw (ArrayList) cast below relies on Gson building an ArrayList for
                        // a List field, its default; any other List type would throw
                        // ClassCastException.
                        if (response.body().getSuccess() == 1) {
                            // Only null data is a failure; an empty list is a success.
                            if (response.body().getData() != null)
                                lisner.OnProductsDownlodeSuccess((ArrayList) response.body().getData());
                            else
                                lisner.OnProductsDownlodeFail(context.getString(R.string.justErrorCode) + " 55", context.getString(R.string.internalError), false);
                        } else
                            lisner.OnProductsDownlodeFail(response.body().getMsg(), context.getString(R.string.alert), false);
                    } else
                        lisner.OnProductsDownlodeFail(context.getString(R.string.justErrorCode) + " 56", context.getString(R.string.internalError), false);
                } else
                    lisner.OnProductsDownlodeFail(context.getString(R.string.justErrorCode) + " 57", context.getString(R.string.internalError), false);
            }

            @Override
            public void onFailure(Call<ProductsModel> call, Throwable t) {
                // Network failures alone get retry set to true.
                lisner.OnProductsDownlodeFail(context.getString(R.string.noInternetMessage) + " 58", context.getString(R.string.noInternetAlert), true);
            }
        });
    }
}
