package com.zalmemex.dolphin.utilities;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit client for the app's server. BASE_URL is the one setting for the server's
 * address; it is read on every getClient() call, so a changed value takes effect on the next call.
 */
public class APIClient {

    public static String BASE_URL = "http://127.0.0.1:8080/";

    public static Retrofit getClient() {
        // Scalars comes first so Call<String> replies are read as plain text; every other type
        // falls through to Gson.
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
