/*
 * Holds one gallery entry as plain strings plus a boxed size, bound from JSON through the
 * @JsonProperty names on the fields. The accessors only store and return values.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GalleryItem {

	
	public void setId(String Id) {
        this._id = Id;
    }
    public String getId() {
        return this._id;
    }
	    
	
	public void setUrl(String Url) {
        this._url = Url;
    }
    public String getUrl() {
        return this._url;
    }
	    
	
	public void setCaption(String Caption) {
        this._caption = Caption;
    }
    public String getCaption() {
        return this._caption;
    }
	    
	
	public void setBlurb(String Blurb) {
        this._blurb = Blurb;
    }
    public String getBlurb() {
        return this._blurb;
    }
	    
	
	public void setThumbnail(String Thumbnail) {
        this._thumbnail = Thumbnail;
    }
    public String getThumbnail() {
        return this._thumbnail;
    }
	    
	
	/**
	 * size is a boxed Integer, so a missing size stays null rather than 0.
	 */
	public void setSize(Integer Size) {
        this._size = Size;
    }
    public Integer getSize() {
        return this._size;
    }
    
	@JsonProperty("id")
	private String _id;

	
	@JsonProperty("url")
	private String _url;

	
	@JsonProperty("caption")
	private String _caption;

	
	@JsonProperty("blurb")
	private String _blurb;

	
	@JsonProperty("thumbnail")
	private String _thumbnail;

	
	@JsonProperty("size")
	private Integer _size;

	
	/**
	 * rawUrl is kept apart from url, and nothing here derives one from the other, so each holds
	 * only what the JSON sent.
	 */
	@JsonProperty("rawUrl")
	private String _rawUrl;

	
	public String getRawUrl() {
		return _rawUrl;
	}
	
	public void setRawUrl(String value) {
		_rawUrl = value;
	}
	

	
}
