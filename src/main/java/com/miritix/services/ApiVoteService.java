/*
 * Retrofit interface for votes on one article, with the article id filled into the path. GET reads
 * the current VoteResult. The POST methods send a vote to the same path, either as a JSON
 * VoteObject with an async callback or as a raw String body.
 */
package com.miritix.services;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;

public interface ApiVoteService {

	@GET("/vote/{articleId}/")
	void GetVote(@Path("articleId") String articleId, Callback<VoteResult> Callback);

	/**
	 * Sets the JSON content type explicitly so the server parses the serialized VoteObject body as
	 * JSON.
	 */
	@POST("/vote/{articleId}/")
	@Headers("Content-Type: application/json")
	void AddVote(@Path("articleId") String articleId, @Body VoteObject voteObject, Callback<VoteResult> Callback);

	@POST("/vote/{articleId}/")
	void AddVote(@Path("articleId") String articleId, @Body String vote);
}
