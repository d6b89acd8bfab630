/*
 * Fetches one RecipeArticle by id through Retrofit, delivering it only through the callback.
 */
package com.miritix.services;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

public interface RecipeArticleService {
	@GET("/{articleId}")
	void getRecipeArticleById(@Path("articleId") String articleId
			, Callback<RecipeArticle> callback);
}
