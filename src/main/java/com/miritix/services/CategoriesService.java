/*
 * Fetches one category's details by breadcrumb asynchronously, delivering them to the callback.
 */
package com.miritix.services;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

public interface CategoriesService {
	@GET("/v1/Categories/{breadcrumb}")
	void getCategory(@Path("breadcrumb") String breadcrumb, Callback<CategoryDetails> storiesResponse);
}
