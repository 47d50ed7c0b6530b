/*
 * Builds a new Retrofit instance on every call, with Gson conversion, a cookie store of its own,
 * and 60-second read and write timeouts, and keeps the latest instance in a public static field.
 */
package com.jalrera.travelizeultrastd.retrofitapi;

import androidx.annotation.Keep;

import java.net.CookieManager;
import java.util.concurrent.TimeUnit;

import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@Keep
public class RetrofitClient {

    public static Retrofit retrofit;


    public static Retrofit getClient(String BASE_URL) {
        // Any earlier instance is simply replaced, so services created before keep their own
        // client, and cookies are never shared between them.
        if (retrofit != null)
            retrofit = null;
        //Defining the Retrofit using Builder
        retrofit = new Retrofit.Builder().baseUrl(BASE_URL).addConverterFactory(GsonConverterFactory.create()).
                client(new OkHttpClient.Builder().cookieJar(new JavaNetCookieJar(new CookieManager())).
                        readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).build()).build();
        return retrofit;
    }
}
