/*
 * Declares Retrofit calls that query the availability of a profile name and that fetch a profile,
 * each in a callback form and a blocking form.
 */
package com.miritix.services;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public interface UgcUserProfileService {
    @GET("/available/{profileName}/")
    void Available(
            @Path("profileName") String profileName,
            Callback<Boolean> cb);
    @GET("/available/{profileName}/")
    Boolean Available(
            @Path("profileName") String profileName);
    @GET("/{userId}")
    void GetProfile(
            @Path("userId") String userId,
            Callback<UGCUserProfile> cb);
    @GET("/{userId}")
    UGCUserProfile GetProfile(
            @Path("userId") String userId);
    /**
     * This GetProfile overload posts a UserParam body to the root path instead of putting the id
     * in the URL.
     */
    @POST("/")
    void GetProfile(
            @Body UserParam parm,
            Callback<UGCUserProfile> cb);
    @POST("/")
    UGCUserProfile GetProfile(
            @Body UserParam parm);
}
