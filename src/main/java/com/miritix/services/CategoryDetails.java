package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Category as returned by the categories endpoint. Since id is a primitive int, a missing id reads
 * as 0, not null.
 */
public class CategoryDetails {

    /**
     * A JSON null for id cannot map to an int field. Depending on Jackson's settings, that either
     * fails or leaves the field at 0.
     */
    @JsonProperty("id")
    private int id;
    
	@JsonProperty("breadcrumb")
	private String breadcrumb;

    @JsonProperty("displayName")
	private String displayName;

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the breadcrumb
	 */
	public String getBreadcrumb() {
		return breadcrumb;
	}

	/**
	 * @param breadcrumb the breadcrumb to set
	 */
	public void setBreadcrumb(String breadcrumb) {
		this.breadcrumb = breadcrumb;
	}

	/**
	 * @return the displayName
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * @param displayName the displayName to set
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

}
