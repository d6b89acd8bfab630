package com.miritix.services;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Retrofit interface of Comments.svc: actions on a comment (like, dislike, report).
 */
public interface CommentsService {

    /**
     * The comment id goes in the path; the action itself goes in the CommentParam body.
     */
    @POST("/{commentId}/action")
    void CommentAction(@Path("commentId") String commentId, @Body CommentParam param, Callback<Boolean> callback);
}
