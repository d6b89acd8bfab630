/*
 * Common match data shared by sport-specific matches such as FootballMatch: identity and title,
 * status text, summary and detail objects, both teams with their squads, disciplinary records,
 * scores and image URLs, plus timestamps. Jackson fills each private field from the key in its
 * annotation and leaves it null when the key is missing, since no field has an initializer.
 * Scores, dates and timestamps all stay strings, so ordering or arithmetic needs parsing by the
 * caller.
 */
package com.miritix.services.LiveScoring;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class MatchBase {
	 
	@JsonProperty(value = "matchId") 
	private String _matchId;
	
	public void setMatchId(String value) { 
		this._matchId = value;
	}	
			
	public String getMatchId() { 
		return _matchId;
	}
	
	
	@JsonProperty(value = "title") 
	private String _title;
	
	public void setTitle(String value) { 
		this._title = value;
	}	
			
	public String getTitle() { 
		return _title;
	}
	
	
	@JsonProperty(value = "matchType") 
	private String _matchType;
	
	public void setMatchType(String value) { 
		this._matchType = value;
	}	
			
	public String getMatchType() { 
		return _matchType;
	}
	
	
	/**
	 * Held as SportType here, while LiveScoringDateRangeParam and LiveScoringMyTeamParam carry
	 * sport type as an Integer, so a value taken from a match cannot be passed to those setters as
	 * it is.
	 */
	@JsonProperty(value = "sportType") 
	private SportType _sportType;
	
	public void setSportType(SportType value) { 
		this._sportType = value;
	}	
			
	public SportType getSportType() { 
		return _sportType;
	}
	
	
	@JsonProperty(value = "matchDetail") 
	private MatchDetail _matchDetail;
	
	public void setMatchDetail(MatchDetail value) { 
		this._matchDetail = value;
	}	
			
	public MatchDetail getMatchDetail() { 
		return _matchDetail;
	}
	
	
	/**
	 * Status and its details are separate free-text strings; nothing here derives one from the
	 * other or limits them to fixed values.
	 */
	@JsonProperty(value = "matchStatus") 
	private String _matchStatus;
	
	public void setMatchStatus(String value) { 
		this._matchStatus = value;
	}	
			
	public String getMatchStatus() { 
		return _matchStatus;
	}
	
	
	@JsonProperty(value = "matchStatusDetails") 
	private String _matchStatusDetails;
	
	public void setMatchStatusDetails(String value) { 
		this._matchStatusDetails = value;
	}	
			
	public String getMatchStatusDetails() { 
		return _matchStatusDetails;
	}
	
	
	@JsonProperty(value = "matchSummary") 
	private MatchSummary _matchSummary;
	
	public void setMatchSummary(MatchSummary value) { 
		this._matchSummary = value;
	}	
			
	public MatchSummary getMatchSummary() { 
		return _matchSummary;
	}
	
	
	/**
	 * Away data is split across four independently set fields: the Team, its squad list, its
	 * discipline list and its score string. The home fields below mirror them, so a change to one
	 * side's shape should be made to both.
	 */
	@JsonProperty(value = "awayTeam") 
	private Team _awayTeam;
	
	public void setAwayTeam(Team value) { 
		this._awayTeam = value;
	}	
			
	public Team getAwayTeam() { 
		return _awayTeam;
	}
	
	
	@JsonProperty(value = "awaySquad") 
	private ArrayList<Squad>  _awaySquad;
	
	public void setAwaySquad(ArrayList<Squad>  value) { 
		this._awaySquad = value;
	}	
			
	public ArrayList<Squad>  getAwaySquad() { 
		return _awaySquad;
	}
	
	
	@JsonProperty(value = "awayTeamDiscipline") 
	private ArrayList<Discipline>  _awayTeamDiscipline;
	
	public void setAwayTeamDiscipline(ArrayList<Discipline>  value) { 
		this._awayTeamDiscipline = value;
	}	
			
	public ArrayList<Discipline>  getAwayTeamDiscipline() { 
		return _awayTeamDiscipline;
	}
	
	
	/**
	 * The score is a string, so "10" compares below "9" as text; parse before comparing the two
	 * sides.
	 */
	@JsonProperty(value = "awayTeamScore") 
	private String _awayTeamScore;
	
	public void setAwayTeamScore(String value) { 
		this._awayTeamScore = value;
	}	
			
	public String getAwayTeamScore() { 
		return _awayTeamScore;
	}
	
	
	@JsonProperty(value = "homeTeam") 
	private Team _homeTeam;
	
	public void setHomeTeam(Team value) { 
		this._homeTeam = value;
	}	
			
	public Team getHomeTeam() { 
		return _homeTeam;
	}
	
	
	@JsonProperty(value = "homeSquad") 
	private ArrayList<Squad>  _homeSquad;
	
	public void setHomeSquad(ArrayList<Squad>  value) { 
		this._homeSquad = value;
	}	
			
	public ArrayList<Squad>  getHomeSquad() { 
		return _homeSquad;
	}
	
	
	@JsonProperty(value = "homeTeamDiscipline") 
	private ArrayList<Discipline>  _homeTeamDiscipline;
	
	public void setHomeTeamDiscipline(ArrayList<Discipline>  value) { 
		this._homeTeamDiscipline = value;
	}	
			
	public ArrayList<Discipline>  getHomeTeamDiscipline() { 
		return _homeTeamDiscipline;
	}
	
	
	@JsonProperty(value = "homeTeamScore") 
	private String _homeTeamScore;
	
	public void setHomeTeamScore(String value) { 
		this._homeTeamScore = value;
	}	
			
	public String getHomeTeamScore() { 
		return _homeTeamScore;
	}
	
	
	/**
	 * The match date, creation time and last update are all unparsed strings in whatever form the
	 * feed sends.
	 */
	@JsonProperty(value = "matchDate") 
	private String _matchDate;
	
	public void setMatchDate(String value) { 
		this._matchDate = value;
	}	
			
	public String getMatchDate() { 
		return _matchDate;
	}
	
	
	@JsonProperty(value = "dateCreated") 
	private String _dateCreated;
	
	public void setDateCreated(String value) { 
		this._dateCreated = value;
	}	
			
	public String getDateCreated() { 
		return _dateCreated;
	}
	
	
	@JsonProperty(value = "lastUpdated") 
	private String _lastUpdated;
	
	public void setLastUpdated(String value) { 
		this._lastUpdated = value;
	}	
			
	public String getLastUpdated() { 
		return _lastUpdated;
	}
	
	
	/**
	 * Boxed Boolean: a missing "active" key gives null, so test with Boolean.TRUE.equals rather
	 * than unboxing.
	 */
	@JsonProperty(value = "active") 
	private Boolean _active;
	
	public void setActive(Boolean value) { 
		this._active = value;
	}	
			
	public Boolean getActive() { 
		return _active;
	}
	
	
	/**
	 * Image addresses are kept as text, and nothing checks that they are well-formed.
	 */
	@JsonProperty(value = "awayImageUrl") 
	private String _awayImageUrl;
	
	public void setAwayImageUrl(String value) { 
		this._awayImageUrl = value;
	}	
			
	public String getAwayImageUrl() { 
		return _awayImageUrl;
	}
	
	
	@JsonProperty(value = "homeImageUrl") 
	private String _homeImageUrl;
	
	public void setHomeImageUrl(String value) { 
		this._homeImageUrl = value;
	}	
			
	public String getHomeImageUrl() { 
		return _homeImageUrl;
	}
	 
	
}
