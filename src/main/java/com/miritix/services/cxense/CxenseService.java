/*
 * Declares two Retrofit GET endpoints whose void methods run asynchronously and hand the parsed
 * Segments or CxenseRecommendedList response to the supplied Callback.
 */
package com.miritix.services.cxense;

import com.miritix.services.Segments;
import com.miritix.services.cxense.recommendedContent.CxenseRecommendedList;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface CxenseService {

    /**
     * Both strings go out URL-encoded as the persisted and json query parameters.
     */
    @GET("/profile/user/segment")
    void GetUserSegments(
        @Query("persisted") String persisted,
        @Query("json") String userProfile,
        Callback<Segments> callback
    );

    @GET("/public/widget/data")
    void GetUserRecommendedContent(
        @Query("json") String widgetDataParams,
        Callback<CxenseRecommendedList> callback
    );
}
