package com.miritix.services;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

/**
 * Retrofit interface of Components.svc: a named component, live or its preview.
 */
public interface ComponentsService {

    /**
     * Both calls take the same name; only the "live" or "preview" path segment differs.
     */
    @GET("/live/{name}")
    void GetLiveComponent(@Path("name") String name, Callback<Component> callback);

    @GET("/preview/{name}")
    void GetPreviewComponent(@Path("name") String name, Callback<Component> callback);
}
