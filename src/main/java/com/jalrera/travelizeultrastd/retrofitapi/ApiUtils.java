/*
 * Builds an APIService whose every method posts to the given base URL.
 */
package com.jalrera.travelizeultrastd.retrofitapi;

import androidx.annotation.Keep;

@Keep
public class ApiUtils {

    public static APIService getAPIService(String BASE_URL) {
        return RetrofitClient.getClient(BASE_URL).create(APIService.class);
    }
}
