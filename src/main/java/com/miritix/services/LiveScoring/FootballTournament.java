/*
 * One named tournament in a football fixture list, grouping the FootballMatch objects Jackson
 * reads from its "match" array; FootballFixture holds a list of these.
 */
package com.miritix.services.LiveScoring;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class FootballTournament {
	 
	@JsonProperty(value = "name") 
	private String _name;
	
	public void setName(String value) { 
		this._name = value;
	}	
			
	public String getName() { 
		return _name;
	}
	
	
	@JsonProperty(value = "match") 
	private ArrayList<FootballMatch>  _match;
	
	public void setMatch(ArrayList<FootballMatch>  value) { 
		this._match = value;
	}	
			
	public ArrayList<FootballMatch>  getMatch() { 
		return _match;
	}
	 
	
}
