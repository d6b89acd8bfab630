/*
 * Flat summary of one match, as returned by the past-match calls: team names are plain strings
 * here, unlike MatchBase, which holds Team objects, and the date stays an unparsed string. The
 * sport is a SportType that Jackson converts from the "sportType" key, while the request types
 * carry sport type as an Integer.
 */
package com.miritix.services.LiveScoring;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Match {
	 
	@JsonProperty(value = "matchId") 
	private String _matchId;
	
	public void setMatchId(String value) { 
		this._matchId = value;
	}	
			
	public String getMatchId() { 
		return _matchId;
	}
	
	
	@JsonProperty(value = "competitionName") 
	private String _competitionName;
	
	public void setCompetitionName(String value) { 
		this._competitionName = value;
	}	
			
	public String getCompetitionName() { 
		return _competitionName;
	}
	
	
	@JsonProperty(value = "matchDate") 
	private String _matchDate;
	
	public void setMatchDate(String value) { 
		this._matchDate = value;
	}	
			
	public String getMatchDate() { 
		return _matchDate;
	}
	
	
	@JsonProperty(value = "homeTeam") 
	private String _homeTeam;
	
	public void setHomeTeam(String value) { 
		this._homeTeam = value;
	}	
			
	public String getHomeTeam() { 
		return _homeTeam;
	}
	
	
	@JsonProperty(value = "awayTeam") 
	private String _awayTeam;
	
	public void setAwayTeam(String value) { 
		this._awayTeam = value;
	}	
			
	public String getAwayTeam() { 
		return _awayTeam;
	}
	
	
	/**
	 * Boxed Boolean, so a missing "isActive" key leaves null rather than false, and unboxing it
	 * directly throws NullPointerException.
	 */
	@JsonProperty(value = "isActive") 
	private Boolean _isActive;
	
	public void setIsActive(Boolean value) { 
		this._isActive = value;
	}	
			
	public Boolean getIsActive() { 
		return _isActive;
	}
	
	
	@JsonProperty(value = "sportType") 
	private SportType _sportType;
	
	public void setSportType(SportType  value) { 
		this._sportType = value;
	}	
			
	public SportType  getSportType() { 
		return _sportType;
	}
	 
	
}
