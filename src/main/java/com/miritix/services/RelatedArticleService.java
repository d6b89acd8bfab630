package com.miritix.services;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

/**
 * Retrofit interface of RelatedArticle.svc: the articles related to an article.
 */
public interface RelatedArticleService {

    /**
     * Answers with a plain list, not an EntityList, so there is no paging.
     */
    @GET("/{articleId}")
    void GetRelatedArticlesByArticleId(@Path("articleId") String articleId, Callback<ArrayList<RelatedArticle>> callback);
}
