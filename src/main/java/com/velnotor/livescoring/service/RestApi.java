/*
 * Builds Retrofit service proxies whose requests all carry app name, app version and
 * validation-key headers read from LiveScoreSettings. getInstance lazily creates one shared
 * RestApi under a lock. Each getApi call then assembles a new OkHttp client and Retrofit instance,
 * so callers should keep the returned proxy rather than call getApi per request.
 */
package com.velnotor.livescoring.service;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Base Implementation for the RESTApi.
 */
public class RestApi {

    private static RestApi instance;

    private RestApi() {
    }

    public <T> T getApi(Class<T> what, String baseUrl) {
        // Runs for every outgoing request: it rebuilds the request, adds the three headers and
        // hands the result down the chain. The settings are read at send time, so a changed
        // setting applies to requests made after the change.
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request newRequest  = chain.request().newBuilder()
                        .build();
                Request.Builder builder = newRequest.newBuilder();
                addAuthHeaders(builder);
                newRequest = builder.build();
                return chain.proceed(newRequest);
            }
        };

        OkHttpClient client = new OkHttpClient.Builder()
               .addInterceptor(interceptor)
                .build();

        // Retrofit rejects a baseUrl that is malformed or whose path lacks a trailing slash, so
        // such input fails here rather than at request time.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl)
                .client(client)
               .addConverterFactory(JacksonConverterFactory.create())
                .build();
        return retrofit.create(what);
    }

    public static synchronized RestApi getInstance() {
        if (instance == null) {
            instance = new RestApi();
        }
        return instance;
    }

    /**
     * addHeader appends rather than replaces, so a header of the same name already on the request
     * would be sent twice.
     */
    private void addAuthHeaders(Request.Builder builder) {
        String appName = LiveScoreSettings.getAppName();
        String appVersion = LiveScoreSettings.getAppVersion();
        String key = LiveScoreSettings.getValidationKey();
        builder.addHeader("App-Name", appName);
        builder.addHeader("App-Version", appVersion);
        builder.addHeader("Validation-Key", key);
    }
}
