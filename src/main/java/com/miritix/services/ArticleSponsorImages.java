/*
 * Holds three sponsor image URLs read from the JSON keys image1x, image2x and image3x inside a
 * sponsor's appsImageUrls object. Any of them may be null when its key is absent.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ArticleSponsorImages {

    @JsonProperty("image1x")
    private String image1x;

    public String getImage1x() {
        return image1x;
    }

    public void setImage1x(String image1x) {
        this.image1x = image1x;
    }

    @JsonProperty("image2x")
    private String image2x;

    public String getImage2x() {
        return image2x;
    }

    public void setImage2x(String image2x) {
        this.image2x = image2x;
    }

    @JsonProperty("image3x")
    private String image3x;

    public String getImage3x() {
        return image3x;
    }

    public void setImage3x(String image3x) {
        this.image3x = image3x;
    }
}
