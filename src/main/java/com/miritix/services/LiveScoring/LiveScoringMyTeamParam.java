/*
 * Request body that LiveScoringService.GetMyTeamDetails posts to "/myteam/": Jackson writes the
 * team id, sport type, team name and tournament id under their annotated keys. Any of them may be
 * null, since no constructor or setter requires a value.
 */
package com.miritix.services.LiveScoring;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

public class LiveScoringMyTeamParam {
	 
	@JsonProperty(value = "teamId") 
	private Integer _teamId;
	
	public void setTeamId(Integer value) { 
		this._teamId = value;
	}	
			
	public Integer getTeamId() { 
		return _teamId;
	}
	
	
	@JsonProperty(value = "sportType") 
	private Integer _sportType;
	
	public void setSportType(Integer value) { 
		this._sportType = value;
	}	
			
	public Integer getSportType() { 
		return _sportType;
	}
	
	
	@JsonProperty(value = "teamName") 
	private String _teamName;
	
	public void setTeamName(String value) { 
		this._teamName = value;
	}	
			
	public String getTeamName() { 
		return _teamName;
	}
	
	
	/**
	 * Jackson writes a UUID as its standard string form.
	 */
	@JsonProperty(value = "tournamentId") 
	private UUID _tournamentId;
	
	public void setTournamentId(UUID value) { 
		this._tournamentId = value;
	}	
			
	public UUID getTournamentId() { 
		return _tournamentId;
	}
	 
	
}
