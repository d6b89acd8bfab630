/*
 * Generic page of results from a paged query: page number, page size, total count across all
 * pages, and the entities on this page.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class EntityList<T> {

	/**
	 * All counts are boxed Integers and stay null when their key is missing, so check them before
	 * doing page arithmetic.
	 */
	public void setPageNo(Integer pageNo) {
        this._pageNo = pageNo;
    }
    public Integer getPageNo() {
        return this._pageNo;
    }
	    
	
	public void setPageSize(Integer pageSize) {
        this._pageSize = pageSize;
    }
    public Integer getPageSize() {
        return this._pageSize;
    }
	    
	
	public void setTotalEntities(Integer totalEntities) {
        this._totalEntities = totalEntities;
    }
    public Integer getTotalEntities() {
        return this._totalEntities;
    }
	    
	
	public void setEntities(ArrayList<T> entities) {
        this._Entities = entities;
    }
    public ArrayList<T> getEntities() {
        return this._Entities;
    }
    
	@JsonProperty("pageNo")
	private Integer _pageNo;

	
	@JsonProperty("pageSize")
	private Integer _pageSize;

	
	@JsonProperty("totalEntities")
	private Integer _totalEntities;

	
	/**
	 * The key is "Entities" with a capital E, unlike the others; Jackson needs the concrete T from
	 * the caller's type reference, or the elements come back as maps.
	 */
	@JsonProperty("Entities")
	private ArrayList<T> _Entities;

	

	
}
