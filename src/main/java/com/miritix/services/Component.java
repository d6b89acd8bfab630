/*
 * A named group of ComponentItem entries tied to a site, read from JSON through the @JsonProperty
 * names on the fields declared after the accessors.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class Component {

	
	/**
	 * siteId is a boxed Integer, so a missing siteId stays null and unboxing it throws
	 * NullPointerException.
	 */
	public void setSiteId(Integer SiteId) {
        this._siteId = SiteId;
    }
    public Integer getSiteId() {
        return this._siteId;
    }
	    
	
	public void setName(String Name) {
        this._name = Name;
    }
    public String getName() {
        return this._name;
    }
	    
	
	public void setItems(ArrayList<ComponentItem> Items) {
        this._items = Items;
    }
    public ArrayList<ComponentItem> getItems() {
        return this._items;
    }
    
	@JsonProperty("siteId")
	private Integer _siteId;

	
	@JsonProperty("name")
	private String _name;

	
	@JsonProperty("items")
	private ArrayList<ComponentItem> _items;

	

	
}
