/*
 * Jackson-mapped sponsor details attached to an article: title, image URL, link URL, text and a
 * nested set of app image URLs. Every field is nullable and set only by Jackson or the setters.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ArticleSponsor {

    @JsonProperty("title")
    private String _title;

    public void setTitle(String title) {
        _title = title;
    }

    public String getTitle() {
        return _title;
    }

    @JsonProperty("imageUrl")
    private String _imageUrl;

    public void setImageUrl(String imageUrl) {
        _imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return _imageUrl;
    }

    @JsonProperty("sponsorUrl")
    private String _sponsorUrl;

    public void setSponsorUrl(String sponsorUrl) {
        _sponsorUrl = sponsorUrl;
    }

    public String getSponsorUrl() {
        return _sponsorUrl;
    }

    @JsonProperty("sponsorText")
    private String _sponsorText;

    public void setSponsorText(String sponsorText) {
        _sponsorText = sponsorText;
    }

    public String getSponsorText() {
        return _sponsorText;
    }

    /**
     * The Java field name differs from its JSON key: Jackson fills it from appsImageUrls, and its
     * bean accessors are named getArticleSponsorImages and setArticleSponsorImages.
     */
    @JsonProperty("appsImageUrls")
    private ArticleSponsorImages articleSponsorImages;

    public ArticleSponsorImages getArticleSponsorImages() {
        return articleSponsorImages;
    }

    public void setArticleSponsorImages(ArticleSponsorImages articleSponsorImages) {
        this.articleSponsorImages = articleSponsorImages;
    }
}
