/*
 * Retrofit interface for the competition endpoints, all answering through asynchronous callbacks.
 * It fetches a competition's details by article id, uploads an answer file as a multipart part
 * named answerFile, and posts a filled CompetitionEntry.
 */
package com.miritix.services;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.mime.TypedFile;

public interface CompetitionService {
	@GET("/v1/Competition/{articleId}/")
	void getCompetition(@Path("articleId") String articleId, Callback<CompetitionDetails> callback);
	
	@Multipart
	@POST("/v1/Competition/fileupload/android/{articleId}")
	void uploadFile(@Path("articleId") String articleId, @Part("answerFile") TypedFile file, Callback<FileUploadResponse> callback);
	
	@POST("/v1/Competition/{articleId}")
	void addEntry(@Path("articleId") String articleId, @Body CompetitionEntry entry, Callback<CompetitionEntryResult> callback);
}
