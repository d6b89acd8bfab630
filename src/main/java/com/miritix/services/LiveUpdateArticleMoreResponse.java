/*
 * Holds a further page of a live-update article's posts, read from JSON, with a flag telling
 * whether more pages follow.
 */
package com.miritix.services;

import java.util.ArrayList;

/**
 * A further page of a live-update article's posts.
 */
public class LiveUpdateArticleMoreResponse {

    /**
     * Starts empty, so a response without a posts field gives an empty list.
     */
    private ArrayList<LiveUpdateArticleInfo> posts = new ArrayList<LiveUpdateArticleInfo>();
    private boolean hasMore;

    public ArrayList<LiveUpdateArticleInfo> getPosts() {
        return posts;
    }

    public void setPosts(ArrayList<LiveUpdateArticleInfo> posts) {
        this.posts = posts;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
