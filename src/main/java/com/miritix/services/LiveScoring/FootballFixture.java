/*
 * Holds one date's football fixtures as Jackson binds them: the "fixtureDate" key fills a plain
 * date string and the "tournament" key fills a list of FootballTournament, each carrying its own
 * matches.
 */
package com.miritix.services.LiveScoring;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class FootballFixture {
	 
	@JsonProperty(value = "fixtureDate") 
	private String _fixtureDate;
	
	public void setFixtureDate(String value) { 
		this._fixtureDate = value;
	}	
			
	public String getFixtureDate() { 
		return _fixtureDate;
	}
	
	
	@JsonProperty(value = "tournament") 
	private ArrayList<FootballTournament>  _tournament;
	
	public void setTournament(ArrayList<FootballTournament>  value) { 
		this._tournament = value;
	}	
			
	public ArrayList<FootballTournament>  getTournament() { 
		return _tournament;
	}
	 
	
}
