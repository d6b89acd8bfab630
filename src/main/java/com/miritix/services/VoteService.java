/*
 * Declares the Retrofit calls of the vote service: reading an article's poll, voting for one
 * option by its id with no request body, and posting voter demographics. Both posts answer with
 * Void, which JacksonConverter turns into null.
 */
package com.miritix.services;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Retrofit interface of Vote.svc: an article's poll, votes and voter demographics.
 */
public interface VoteService {

    @GET("/{articleId}")
    void GetVoteOptions(@Path("articleId") String articleId, Callback<VoteResult> callback);

    @POST("/{voteItemId}")
    void AddVote(@Path("voteItemId") String voteItemId, Callback<Void> callback);

    @POST("/demographic")
    void AddVoteDemographic(@Body VoteDemographicParam param, Callback<Void> callback);
}
