/*
 * Declares the Retrofit calls of the multimedia service: one site's galleries and videos as a page
 * of articles, and one gallery's items as a page.
 */
package com.miritix.services;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Retrofit interface of Multimedia.svc: a site's galleries and videos, and a gallery's items.
 */
public interface MultimediaService {

    /**
     * Paging values are Integer, so passing null leaves that query parameter out of the URL.
     */
    @GET("/{siteName}/{size}/")
    void GetMultimediaArticles(@Path("siteName") String siteName, @Path("size") String size, @Query("pageNo") Integer pageNo,
                               @Query("pageSize") Integer pageSize, @Query("breadcrumb") String breadcrumb,
                               Callback<EntityList<Article>> callback);

    /**
     * Takes both pageNo and page as separate query parameters; either may be null to omit it.
     */
    @GET("/{articleId}/{size}/")
    void GetGalleryArticleItems(@Path("articleId") String articleId, @Path("size") String size, @Query("pageNo") Integer pageNo,
                                @Query("page") Integer page, Callback<EntityList<GalleryItem>> callback);
}
