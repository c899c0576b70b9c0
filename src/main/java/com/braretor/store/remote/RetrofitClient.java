package com.braretor.store.remote;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * One Retrofit instance per base URL, built on first use and reused afterwards. The scalars
 * converter comes first so that services declared as Call<String> get the raw body; Gson handles
 * everything else. Callbacks run on the main thread, as Retrofit does on a device.
 */
public class RetrofitClient {

    private static final Map<String, Retrofit> CLIENTS = new HashMap<>();

    public static synchronized Retrofit getClient(String baseUrl) {
        Retrofit retrofit = CLIENTS.get(baseUrl);
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
            CLIENTS.put(baseUrl, retrofit);
        }
        return retrofit;
    }
}
