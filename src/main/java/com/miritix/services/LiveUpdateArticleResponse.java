/*
 * Holds a live-update article's latest posts and the service's lastUpdated value, kept as an
 * unparsed string.
 */
package com.miritix.services;

import java.util.ArrayList;

/**
 * The latest posts of a live-update article.
 */
public class LiveUpdateArticleResponse {

    /**
     * Starts empty, so a response without a posts field gives an empty list.
     */
    private ArrayList<LiveUpdateArticleInfo> posts = new ArrayList<LiveUpdateArticleInfo>();
    private String lastUpdated;

    public ArrayList<LiveUpdateArticleInfo> getPosts() {
        return posts;
    }

    public void setPosts(ArrayList<LiveUpdateArticleInfo> posts) {
        this.posts = posts;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }
}
