/*
 * Callback contract for the product download: success hands over the list, failure gives a
 * message, a title and whether a retry makes sense.
 */
package com.jalrera.travelizeultrastd.mvp.intractor;

import android.content.Context;

import com.jalrera.travelizeultrastd.model.ProductsDataModel;

import java.util.ArrayList;

/**
 * Downloads the subscription's product list.
 */
public interface BusinessAddProductsIntractor {
    void reqToDownlodeProductsFromTheServer(Context context, ProductsDownlodeLisner lisner);

    interface ProductsDownlodeLisner {
        /**
         * In the implementation, retryAction is true only when the request failed at the network
         * level.
         */
        void OnProductsDownlodeFail(String message, String title, boolean retryAction);

        void OnProductsDownlodeSuccess(ArrayList<ProductsDataModel> list);
    }
}
