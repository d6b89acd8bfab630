/*
 * One entry inside a Component that carries display text, links, two free string properties and a
 * rank. It can hold a list of ComponentItem entries, so items can nest as deeply as the JSON does.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class ComponentItem {

	
	public void setCdnUrl(String CdnUrl) {
        this._cdnUrl = CdnUrl;
    }
    public String getCdnUrl() {
        return this._cdnUrl;
    }
	    
	
	public void setComponentId(String ComponentId) {
        this._componentId = ComponentId;
    }
    public String getComponentId() {
        return this._componentId;
    }
	    
	
	public void setDescription(String Description) {
        this._description = Description;
    }
    public String getDescription() {
        return this._description;
    }
	    
	
	public void setItemId(String ItemId) {
        this._itemId = ItemId;
    }
    public String getItemId() {
        return this._itemId;
    }
	    
	
	public void setName(String Name) {
        this._name = Name;
    }
    public String getName() {
        return this._name;
    }
	    
	
	/**
	 * property1 and property2 are stored exactly as the JSON sends them; nothing here parses them
	 * or gives them a meaning.
	 */
	public void setProperty1(String Property1) {
        this._property1 = Property1;
    }
    public String getProperty1() {
        return this._property1;
    }
	    
	
	public void setProperty2(String Property2) {
        this._property2 = Property2;
    }
    public String getProperty2() {
        return this._property2;
    }
	    
	
	/**
	 * rank is a boxed Integer, so it is null when the key is absent, and unboxing it then throws
	 * NullPointerException.
	 */
	public void setRank(Integer Rank) {
        this._rank = Rank;
    }
    public Integer getRank() {
        return this._rank;
    }
	    
	
	public void setText(String Text) {
        this._text = Text;
    }
    public String getText() {
        return this._text;
    }
	    
	
	public void setUrl(String Url) {
        this._url = Url;
    }
    public String getUrl() {
        return this._url;
    }
	    
	
	/**
	 * The nested items are the same type as this one, so each can carry its own secondLevelItems;
	 * the list is null, not empty, when the key is absent.
	 */
	public void setSecondLevelItems(ArrayList<ComponentItem> SecondLevelItems) {
        this._secondLevelItems = SecondLevelItems;
    }
    public ArrayList<ComponentItem> getSecondLevelItems() {
        return this._secondLevelItems;
    }
    
	@JsonProperty("cdnUrl")
	private String _cdnUrl;

	
	@JsonProperty("componentId")
	private String _componentId;

	
	@JsonProperty("description")
	private String _description;

	
	@JsonProperty("itemId")
	private String _itemId;

	
	@JsonProperty("name")
	private String _name;

	
	@JsonProperty("property1")
	private String _property1;

	
	@JsonProperty("property2")
	private String _property2;

	
	@JsonProperty("rank")
	private Integer _rank;

	
	@JsonProperty("text")
	private String _text;

	
	@JsonProperty("url")
	private String _url;

	
	@JsonProperty("secondLevelItems")
	private ArrayList<ComponentItem> _secondLevelItems;

	

	
}
