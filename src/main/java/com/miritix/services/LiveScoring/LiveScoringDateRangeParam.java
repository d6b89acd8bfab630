/*
 * Request body for the POST past-match calls in LiveScoringService: Jackson writes "fromDate",
 * "toDate" and "sportType" keys, and the dates travel as plain strings with no checking here.
 */
package com.miritix.services.LiveScoring;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LiveScoringDateRangeParam {
	 
	@JsonProperty(value = "fromDate") 
	private String _fromDate;
	
	public void setFromDate(String value) { 
		this._fromDate = value;
	}	
			
	public String getFromDate() { 
		return _fromDate;
	}
	
	
	@JsonProperty(value = "toDate") 
	private String _toDate;
	
	public void setToDate(String value) { 
		this._toDate = value;
	}	
			
	public String getToDate() { 
		return _toDate;
	}
	
	
	@JsonProperty(value = "sportType") 
	private Integer _sportType;
	
	public void setSportType(Integer value) { 
		this._sportType = value;
	}	
			
	public Integer getSportType() { 
		return _sportType;
	}
	 
	
}
