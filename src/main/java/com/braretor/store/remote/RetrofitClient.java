package com.braretor.store.remote;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * One Retrofit instance per base URL, built on first use and reused afterwards. The scalars
 * converter comes first so that services declared as Call<String> get the raw body; Gson handles
 * everything else.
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
                    .build();
            CLIENTS.put(baseUrl, retrofit);
        }
        return retrofit;
    }
}
