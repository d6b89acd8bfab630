/*
 * One row of the election live ticker returned by ElectionsPartyResultsService: an area with its
 * province and municipality ids, the winning and the other party result, and a last-updated value.
 * Jackson binds each field by its capitalised @JsonProperty key, such as "AreaName".
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LiveTickerResult {

	public void setLastUpdated(String lastUpdated) {
        this._LastUpdated = lastUpdated;
    }
    public String getLastUpdated() {
        return this._LastUpdated;
    }
	    
	
	public void setAreaName(String areaName) {
        this._AreaName = areaName;
    }
    public String getAreaName() {
        return this._AreaName;
    }
	    
	
	public void setWinningParty(PartyResultBase winningParty) {
        this._WinningParty = winningParty;
    }
    public PartyResultBase getWinningParty() {
        return this._WinningParty;
    }
	    
	
	public void setOtherParty(PartyResultBase otherParty) {
        this._OtherParty = otherParty;
    }
    public PartyResultBase getOtherParty() {
        return this._OtherParty;
    }
	    
	
	public void setProvinceId(String provinceId) {
        this._ProvinceId = provinceId;
    }
    public String getProvinceId() {
        return this._ProvinceId;
    }
	    
	
	public void setProvinceName(String provinceName) {
        this._ProvinceName = provinceName;
    }
    public String getProvinceName() {
        return this._ProvinceName;
    }
	    
	
	public void setMunicipalityId(String municipalityId) {
        this._MunicipalityId = municipalityId;
    }
    public String getMunicipalityId() {
        return this._MunicipalityId;
    }
    
	/**
	 * Kept as the raw string from the JSON; nothing here parses it into a date.
	 */
	@JsonProperty("LastUpdated")
	private String _LastUpdated;

	
	@JsonProperty("AreaName")
	private String _AreaName;

	
	/**
	 * Both party results are decoded as nested PartyResultBase objects; a missing key leaves the
	 * field null, so check it before reading party details.
	 */
	@JsonProperty("WinningParty")
	private PartyResultBase _WinningParty;

	
	@JsonProperty("OtherParty")
	private PartyResultBase _OtherParty;

	
	@JsonProperty("ProvinceId")
	private String _ProvinceId;

	
	@JsonProperty("ProvinceName")
	private String _ProvinceName;

	
	@JsonProperty("MunicipalityId")
	private String _MunicipalityId;

	

	

	
}
