/*
 * Posts a UserFeedback body to the service root and returns a FeedbackResult through a callback.
 */
package com.miritix.services;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface FeedbackService {
	@POST("/")
	public void Submit(@Body UserFeedback userFeedback, Callback<FeedbackResult> callback);
}
