/*
 * Request for a list of comments that strips HTML from every non-empty comment body in place, then
 * passes the list to the inherited success handling, so later consumers of the list get plain
 * text.
 */
package com.miritix.cms;

import app.Callback;
import app.StringUtils;

import com.miritix.rest.Cache;
import com.miritix.rest.Request;
import com.miritix.services.Comment;
import com.miritix.services.EntityList;

import retrofit.client.Response;

public class CommentListRequest extends Request<EntityList<Comment>> {

    public CommentListRequest(Callback<EntityList<Comment>> callback, String key, long cacheSeconds, Cache cache) {
        super(callback, key, cacheSeconds, cache);
    }

    public CommentListRequest(Callback<EntityList<Comment>> callback) {
        super(callback);
    }

    @Override
    public void success(EntityList<Comment> entityList, Response response) {
        // Bodies that are null or empty are left untouched, so the HTML stripper is never called
        // on them.
        for(Comment comment : entityList.getEntities()) {
            if(StringUtils.isNotEmpty(comment.getBody()))
                comment.setBody(Cms.stripHtml(comment.getBody()));
        }

        super.success(entityList, response);
    }
}
