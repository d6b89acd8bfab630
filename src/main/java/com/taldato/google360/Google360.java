/*
 * Sends analytics hits to the server set in BuildConfig.GA_SERVER through one process-wide
 * instance. init must run first: it stores the tracking id, client id and app version and builds
 * the Retrofit service once, and getInstance returns null until then. trackHit stamps those values
 * onto each hit map and posts it asynchronously, but only while NetworkUtils reports the device as
 * online.
 */
package com.taldato.google360;

import android.content.Context;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Google360 {

    private String trackingId;
    private String clientId;
    private String appVersion;
    private Context context;
    private GAService service;


    private static Google360 instance;

    public static void init(Context context, String trackingId, String clientId, String appVersion) {
        instance = new Google360(context, trackingId, clientId, appVersion);
    }

    private Google360(Context context, String trackingId, String clientId, String appVersion) {
        this.context = context;
        this.trackingId = trackingId;
        this.clientId = clientId;
        this.appVersion = appVersion;
        service = getService();
    }

    /**
     * The interceptor logs every request and response body; Gson is registered as the converter,
     * while the hit itself is sent as form fields.
     */
    private GAService getService() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(loggingInterceptor);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildConfig.GA_SERVER)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();
        return retrofit.create(GAService.class);
    }

    static Google360 getInstance() {
        return instance;
    }

    /**
     * Writes the identifying fields into the caller's own map, replacing any keys with the same
     * names; v is fixed at 1 and cd3 repeats the client id.
     */
    void trackHit(Map<String, Object> data) {
        data.put("tid", trackingId);
        data.put("cid", clientId);
        data.put("cd3", clientId);
        data.put("av", appVersion);
        data.put("v", 1);

        // Offline hits are dropped, and the empty callbacks ignore both responses and failures.
        if (NetworkUtils.getInstance(context).isOnline()) {
            service.collectData(data).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {

                }
            });
        }
    }
}
