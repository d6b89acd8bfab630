/*
 * A pair of strings, a key and a value, bound from the JSON keys "key" and "value"; neither is
 * checked, so either may be null.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Filter {

	
	public void setKey(String key) {
        this._key = key;
    }
    public String getKey() {
        return this._key;
    }
	    
	
	public void setValue(String value) {
        this._value = value;
    }
    public String getValue() {
        return this._value;
    }
    
	@JsonProperty("key")
	private String _key;

	
	@JsonProperty("value")
	private String _value;

	

	
}
