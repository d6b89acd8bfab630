/*
 * Jackson-mapped description of one article image, holding its position, rank, caption, URL and
 * pixel size. Integers are boxed, so a missing key stays null instead of 0. Article holds a list
 * of these under its images key.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ArticleImage {

    /**
     * JSON keys in this class start with a capital letter (Position, Rank, Caption, Url, Width,
     * Height), unlike Article's camel-case keys, and must match the server exactly.
     */
    @JsonProperty("Position")
    private Integer _Position;

    public void setPosition(Integer Position) {
        _Position = Position;
    }

    public Integer getPosition() {
        return _Position;
    }
    @JsonProperty("Rank")
    private Integer _Rank;

    public void setRank(Integer Rank) {
        _Rank = Rank;
    }

    public Integer getRank() {
        return _Rank;
    }
    @JsonProperty("Caption")
    private String _Caption;

    public void setCaption(String Caption) {
        _Caption = Caption;
    }

    public String getCaption() {
        return _Caption;
    }
    @JsonProperty("Url")
    private String _Url;

    public void setUrl(String Url) {
        _Url = Url;
    }

    public String getUrl() {
        return _Url;
    }
    @JsonProperty("Width")
    private Integer _Width;

    public void setWidth(Integer Width) {
        _Width = Width;
    }

    public Integer getWidth() {
        return _Width;
    }
    @JsonProperty("Height")
    private Integer _Height;

    public void setHeight(Integer Height) {
        _Height = Height;
    }

    public Integer getHeight() {
        return _Height;
    }
}
