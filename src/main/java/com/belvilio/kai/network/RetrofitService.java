/*
 * Lazily builds one shared Retrofit client for the speech endpoint and hands the same instance to
 * every caller.
 */
package com.belvilio.kai.network;

import com.belvilio.android.framework.http.HttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit client of the text-to-speech service (app.speech.TtsApi); request bodies go out
 * as JSON through Gson.
 */
public class RetrofitService {

    private static final String BASE_URL = "https://tts.example/";

    private static Retrofit retrofit;

    /**
     * Being synchronized makes the null check and the build one step, so concurrent first calls
     * still create one client; later calls return the cached one.
     */
    public static synchronized Retrofit getRetrofitClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(HttpClient.backendUrl(BASE_URL))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
