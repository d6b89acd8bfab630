/*
 * Request for a list of gallery items. It passes each item through ArticleService.cleanGalleryItem
 * before handing the list to the inherited success handling, so the cleaning happens before any
 * later handling sees the list.
 */
package com.miritix.cms;

import app.Callback;

import com.miritix.rest.Cache;
import com.miritix.rest.Request;
import com.miritix.services.EntityList;
import com.miritix.services.GalleryItem;

import retrofit.client.Response;

public class GalleryRequest extends Request<EntityList<GalleryItem>> {
    public GalleryRequest(Callback<EntityList<GalleryItem>> callback, String key, long cacheSeconds, Cache cache) {
        super(callback, key, cacheSeconds, cache);
    }

    public GalleryRequest(Callback<EntityList<GalleryItem>> callback) {
        super(callback);
    }

    @Override
    public void success(EntityList<GalleryItem> entityList, Response response) {
        for (GalleryItem item : entityList.getEntities()) {
            ArticleService.cleanGalleryItem(item);
        }
        super.success(entityList, response);
    }
}
