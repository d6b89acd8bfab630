/*
 * Describes a live match inside the my-team response: a match id and an integer sport type, plus
 * three slots for a football, cricket or rugby match. Nothing here ties sportType to which slot is
 * filled or stops more than one from being set, so readers should null-check each slot rather than
 * rely on sportType alone.
 */
package com.miritix.services.LiveScoring;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LiveScoringMyTeamInProgress {
	 
	@JsonProperty(value = "matchId") 
	private String _matchId;
	
	public void setMatchId(String value) { 
		this._matchId = value;
	}	
			
	public String getMatchId() { 
		return _matchId;
	}
	
	
	@JsonProperty(value = "sportType") 
	private Integer _sportType;
	
	public void setSportType(Integer value) { 
		this._sportType = value;
	}	
			
	public Integer getSportType() { 
		return _sportType;
	}
	
	
	@JsonProperty(value = "footballMatch") 
	private FootballMatch _footballMatch;
	
	public void setFootballMatch(FootballMatch value) { 
		this._footballMatch = value;
	}	
			
	public FootballMatch getFootballMatch() { 
		return _footballMatch;
	}
	
	
	@JsonProperty(value = "cricketMatch") 
	private CricketMatch _cricketMatch;
	
	public void setCricketMatch(CricketMatch value) { 
		this._cricketMatch = value;
	}	
			
	public CricketMatch getCricketMatch() { 
		return _cricketMatch;
	}
	
	
	@JsonProperty(value = "rugbyMatch") 
	private RugbyMatch _rugbyMatch;
	
	public void setRugbyMatch(RugbyMatch value) { 
		this._rugbyMatch = value;
	}	
			
	public RugbyMatch getRugbyMatch() { 
		return _rugbyMatch;
	}
	 
	
}
