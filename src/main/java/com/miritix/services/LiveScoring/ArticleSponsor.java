/*
 * Holds an article's sponsor details as Jackson maps them from the "articleSponsor" object: a
 * title, a display text and two URL strings, each null when its key is absent. Values pass through
 * unchecked, so the URLs are not validated.
 */
package com.miritix.services.LiveScoring;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ArticleSponsor
{
    /**
     * imageUrl and sponsorUrl are separate strings; neither is derived from the other.
     */
    @JsonProperty("imageUrl")
    private String _imageUrl;
    @JsonProperty("sponsorText")
    private String _sponsorText;
    @JsonProperty("sponsorUrl")
    private String _sponsorUrl;
    @JsonProperty("title")
    private String _title;

    public void setTitle(String title){
        this._title = title;
    }
    public String getTitle(){
        return this._title;
    }

    public void setImageUrl(String imageUrl){
        this._imageUrl = imageUrl;
    }
    public String getImageUrl(){
        return this._imageUrl;
    }

    public void setSponsorUrl(String sponsorUrl){
        this._sponsorUrl = sponsorUrl;
    }
    public String getSponsorUrl(){
        return this._sponsorUrl;
    }

    public void setSponsorText(String sponsorText){
        this._sponsorText = sponsorText;
    }
    public String getSponsorText(){
        return this._sponsorText;
    }

}
