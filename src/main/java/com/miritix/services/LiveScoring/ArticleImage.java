/*
 * Describes one image of an article as Jackson maps it from an element of the "images" array, with
 * keys written in capitalised form such as "Caption" and "Url". Height, Width, Position and Rank
 * are Integer wrappers that stay null when missing, and nothing here checks them or orders images
 * by them.
 */
package com.miritix.services.LiveScoring;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ArticleImage
{
    @JsonProperty("Caption")
    private String _Caption;
    /**
     * Height and Width are stored as given; no aspect ratio or bound is computed or enforced.
     */
    @JsonProperty("Height")
    private Integer _Height;
    @JsonProperty("Position")
    private Integer _Position;
    @JsonProperty("Rank")
    private Integer _Rank;
    @JsonProperty("Url")
    private String _Url;
    @JsonProperty("Width")
    private Integer _Width;

    public void setCaption(String caption){
        this._Caption = caption;
    }
    public String getCaption(){
        return this._Caption;
    }

    public void setHeight(Integer height){
        this._Height = height;
    }
    public Integer getHeight(){
        return this._Height;
    }

    public void setPosition(Integer position){
        this._Position = position;
    }
    public Integer getPosition(){
        return this._Position;
    }

    public void setRank(Integer rank){
        this._Rank = rank;
    }
    public Integer getRank(){
        return this._Rank;
    }

    public void setUrl(String url){
        this._Url = url;
    }
    public String getUrl(){
        return this._Url;
    }

    public void setWidth(Integer width){
        this._Width = width;
    }
    public Integer getWidth(){
        return this._Width;
    }

}
