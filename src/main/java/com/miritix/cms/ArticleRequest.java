/*
 * Request for a single article. Each successful article is passed through
 * ArticleService.cleanArticle before the base Request handles it, and the two constructors choose
 * between a cached and an uncached request.
 */
package com.miritix.cms;

import app.Callback;

import com.miritix.rest.Cache;
import com.miritix.rest.Request;
import com.miritix.services.Article;

import retrofit.client.Response;

public class ArticleRequest extends Request<Article> {

    public ArticleRequest(Callback<Article> callback, String cacheKey, long cacheTime, Cache cache) {
        super(callback, cacheKey, cacheTime, cache);
    }

    public ArticleRequest(Callback<Article> callback) {
        super(callback);
    }

    @Override
    public void success(Article article, Response response) {
        ArticleService.cleanArticle(article);
        super.success(article, response);
    }
}
