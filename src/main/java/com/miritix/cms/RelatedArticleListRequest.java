/*
 * Request for a list of related articles. It runs ArticleService.cleanRelatedArticle on each entry
 * before delegating to the inherited success handling, so the cleaning happens before any later
 * handling of the list.
 */
package com.miritix.cms;

import app.Callback;

import com.miritix.rest.Cache;
import com.miritix.rest.Request;
import com.miritix.services.RelatedArticle;

import java.util.ArrayList;

import retrofit.client.Response;

public class RelatedArticleListRequest extends Request<ArrayList<RelatedArticle>> {
    public RelatedArticleListRequest(Callback<ArrayList<RelatedArticle>> callback, String key, long cacheSeconds, Cache cache) {
        super(callback, key, cacheSeconds, cache);
    }

    public RelatedArticleListRequest(Callback<ArrayList<RelatedArticle>> callback) {
        super(callback);
    }

    @Override
    public void success(ArrayList<RelatedArticle> entityList, Response response) {
        for(RelatedArticle ra : entityList) {
            ArticleService.cleanRelatedArticle(ra);
        }
        super.success(entityList, response);
    }
}
