/*
 * Retrofit interface for live-update articles, with each endpoint declared twice. The form that
 * returns a response runs the HTTP call on the calling thread, and on Android it must not run on
 * the main thread. The form taking a Callback returns immediately and delivers the result later.
 * Article id fills the path, and the query values are sent as strings.
 */
package com.miritix.services;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface ArticlesApi {

  /**
   * Fetches the latest live updates for an article, passing lastUpdated through unchanged as a
   * query value.
   */
  @GET("/v1/articles/liveupdate/latest/{articleId}/")
  LiveUpdateArticleResponse GetLiveUpdatesForArticle(@Path("articleId") String articleId, @Query("lastUpdated") String lastUpdated);

  @GET("/v1/articles/liveupdate/latest/{articleId}/")
  void GetLiveUpdatesForArticle(@Path("articleId") String articleId, @Query("lastUpdated") String lastUpdated, Callback<LiveUpdateArticleResponse> Callback);


  /**
   * Fetches a further page of live updates; pageNumber is a String, so the caller converts the
   * number, for example 2 becomes "2".
   */
  @GET("/v1/articles/liveupdate/more/{articleId}/")
  LiveUpdateArticleMoreResponse LoadMoreLiveUpdatesForArticle(@Path("articleId") String articleId, @Query("pageNumber") String pageNumber);

  @GET("/v1/articles/liveupdate/more/{articleId}/")
  void LoadMoreLiveUpdatesForArticle(@Path("articleId") String articleId, @Query("pageNumber") String pageNumber, Callback<LiveUpdateArticleMoreResponse> Callback);

}
