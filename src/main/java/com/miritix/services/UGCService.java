/*
 * Declares a Retrofit interface for listing and submitting user-generated articles and pictures
 * under a site name. Each endpoint is declared twice. The form ending in a Callback runs
 * asynchronously and hands the result or the error to that callback. The form without one blocks,
 * then returns the decoded body or throws. {siteName} and {userId} are filled from the @Path
 * arguments, and the @Query arguments such as pageNo and pageSize are sent as URL query
 * parameters.
 */
package com.miritix.services;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface UGCService {
    @GET("/LatestPictures/{siteName}/")
    void GetLatestPictures(
            @Path("siteName") String siteName,
            @Query("pageNo") Integer pageNo,
            @Query("pageSize") Integer pageSize,
            Callback<EntityList<Picture>> cb);
    @GET("/LatestPictures/{siteName}/")
    EntityList<Picture> GetLatestPictures(
            @Path("siteName") String siteName,
            @Query("pageNo") Integer pageNo,
            @Query("pageSize") Integer pageSize);
    /**
     * Unlike the picture listings, this call also sends a ww query parameter.
     */
    @GET("/UserArticles/{siteName}/{userId}/")
    void GetUserArticles(
            @Path("siteName") String siteName,
            @Path("userId") String userId,
            @Query("pageNo") Integer pageNo,
            @Query("pageSize") Integer pageSize,
            @Query("ww") Integer ww,
            Callback<EntityList<Article>> cb);
    @GET("/UserArticles/{siteName}/{userId}/")
    EntityList<Article> GetUserArticles(
            @Path("siteName") String siteName,
            @Path("userId") String userId,
            @Query("pageNo") Integer pageNo,
            @Query("pageSize") Integer pageSize,
            @Query("ww") Integer ww);
    @GET("/UserPictures/{siteName}/{userId}/")
    void GetUserPictures(
            @Path("siteName") String siteName,
            @Path("userId") String userId,
            @Query("pageNo") Integer pageNo,
            @Query("pageSize") Integer pageSize,
            Callback<EntityList<Picture>> cb);
    @GET("/UserPictures/{siteName}/{userId}/")
    EntityList<Picture> GetUserPictures(
            @Path("siteName") String siteName,
            @Path("userId") String userId,
            @Query("pageNo") Integer pageNo,
            @Query("pageSize") Integer pageSize);
    /**
     * The SubmitArticle object is serialised as the request body. The Void result carries no data,
     * so success shows only as the callback's success path or a blocking call that returns without
     * throwing.
     */
    @POST("/SubmitArticle/{siteName}/")
    void SubmitArticle(
            @Body SubmitArticle parm,
            @Path("siteName") String siteName,
            Callback<Void> cb);
    @POST("/SubmitArticle/{siteName}/")
    Void SubmitArticle(
            @Body SubmitArticle parm,
            @Path("siteName") String siteName);
    @POST("/SubmitPicture/{siteName}/")
    void SubmitPicture(
            @Body SubmitPicture parm,
            @Path("siteName") String siteName,
            Callback<Void> cb);
    @POST("/SubmitPicture/{siteName}/")
    Void SubmitPicture(
            @Body SubmitPicture parm,
            @Path("siteName") String siteName);
}
