/*
 * Adds a free-text "type" string to the Scorer data for one football goal.
 */
package com.miritix.services.LiveScoring;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GoalScorer  extends Scorer {
	
	@JsonProperty(value = "type") 
	private String _type;
	
	public void setType(String value) { 
		this._type = value;
	}	
			
	public String getType() { 
		return _type;
	}
	 
	
}
