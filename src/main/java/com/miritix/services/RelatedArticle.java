/*
 * Describes a linked article: its id, title, synopsis, thumbnail URL, publication date, site name
 * and a numeric type. Jackson binds each to a camelCase JSON key, and it is stored without checks.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RelatedArticle {
	/**
	 * A raw Integer code; no enum restricts which values are accepted.
	 */
	@JsonProperty("type")
	private Integer _type;
	public void setType(Integer value) {
		this._type = value;
	}
	
	public Integer getType() {
		return this._type;
	}
	
	@JsonProperty("synopsis")
	private String _synopsis;
	public void setSynopsis(String value) {
		this._synopsis = value;
	}
	
	public String getSynopsis() {
		return this._synopsis;
	}
	
	@JsonProperty("thumbnailURL")
	private String _thumbnailURL;
	public void setThumbnailURL(String value) {
		this._thumbnailURL = value;
	}
	
	public String getThumbnailURL() {
		return this._thumbnailURL;
	}
	
	/**
	 * Kept as a String, unlike the UUID-typed article ids in the live-update classes, so any text
	 * is accepted.
	 */
	@JsonProperty("articleId")
	private String _articleId;
	public void setArticleId(String value){
        _articleId=value;
    }

    public String getArticleId(){
        return _articleId;
    }
	
	@JsonProperty("title")
    private String _title;

    public void setTitle(String value) {
        _title = value;
    };

    public String getTitle() {
        return _title;
    }
    
    /**
     * The date stays as received text and is not parsed.
     */
    @JsonProperty("publishedDate")
    private String _publishedDate;

    public void setPublishedDate(String value) {
        _publishedDate = value;
    };

    public String getPublishedDate() {
        return _publishedDate;
    }
    
    @JsonProperty("siteName")
    private String _siteName;

    public void setSiteName(String value) {
        _siteName = value;
    };

    public String getSiteName() {
        return _siteName;
    }
}
