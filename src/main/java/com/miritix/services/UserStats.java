/*
 * Holds per-user counters for articles and pictures, which UGCUserProfile nests under Stats and
 * Jackson fills from capitalised JSON keys. Every counter is an Integer, so a key missing from the
 * response leaves it null rather than 0, and unboxing it or doing arithmetic on it throws
 * NullPointerException. Nothing here computes totals or ratios from the counters, so callers must
 * derive them.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UserStats {
    /**
     * The annotation, not the field name, fixes each JSON key, and the keys must match the JSON
     * exactly, including the different plurals in ArticleComments and ArticlesAccepted. Renaming a
     * field therefore leaves its wire name unchanged.
     */
    @JsonProperty("ArticleComments")
    private Integer _ArticleComments;
    @JsonProperty("ArticleLikes")
    private Integer _ArticleLikes;
    @JsonProperty("ArticleViews")
    private Integer _ArticleViews;
    @JsonProperty("ArticlesAccepted")
    private Integer _ArticlesAccepted;
    @JsonProperty("ArticlesUsed")
    private Integer _ArticlesUsed;
    @JsonProperty("PictureViews")
    private Integer _PictureViews;
    @JsonProperty("PicturesAccepted")
    private Integer _PicturesAccepted;
    @JsonProperty("PicturesUsed")
    private Integer _PicturesUsed;
    public void setArticleComments(Integer articleComments) {
        _ArticleComments = articleComments;
    }
    public Integer getArticleComments() {
        return _ArticleComments;
    }
    public void setArticleLikes(Integer articleLikes) {
        _ArticleLikes = articleLikes;
    }
    public Integer getArticleLikes() {
        return _ArticleLikes;
    }
    public void setArticlesAccepted(Integer articlesAccepted) {
        _ArticlesAccepted = articlesAccepted;
    }
    public Integer getArticlesAccepted() {
        return _ArticlesAccepted;
    }
    public void setArticlesUsed(Integer articlesUsed) {
        _ArticlesUsed = articlesUsed;
    }
    public Integer getArticlesUsed() {
        return _ArticlesUsed;
    }
    public void setArticleViews(Integer articleViews) {
        _ArticleViews = articleViews;
    }
    public Integer getArticleViews() {
        return _ArticleViews;
    }
    public void setPicturesAccepted(Integer picturesAccepted) {
        _PicturesAccepted = picturesAccepted;
    }
    public Integer getPicturesAccepted() {
        return _PicturesAccepted;
    }
    public void setPicturesUsed(Integer picturesUsed) {
        _PicturesUsed = picturesUsed;
    }
    public Integer getPicturesUsed() {
        return _PicturesUsed;
    }
    public void setPictureViews(Integer pictureViews) {
        _PictureViews = pictureViews;
    }
    public Integer getPictureViews() {
        return _PictureViews;
    }
}
