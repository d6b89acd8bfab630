/*
 * One cricket innings as read from JSON: runs, overs, wickets and extras arrive as strings, not
 * numbers, so callers must parse them before any arithmetic, while batting and bowling figures
 * come as lists of Batsman and Bowler. Every property starts as null and stays null when its key
 * is missing.
 */
package com.miritix.services.LiveScoring;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class Innings {
	 
	@JsonProperty(value = "heading") 
	private String _heading;
	
	public void setHeading(String value) { 
		this._heading = value;
	}	
			
	public String getHeading() { 
		return _heading;
	}
	
	
	/**
	 * Kept as text, so comparing two innings numbers as strings puts "10" before "2"; parse first
	 * when ordering.
	 */
	@JsonProperty(value = "number") 
	private String _number;
	
	public void setNumber(String value) { 
		this._number = value;
	}	
			
	public String getNumber() { 
		return _number;
	}
	
	
	@JsonProperty(value = "runs") 
	private String _runs;
	
	public void setRuns(String value) { 
		this._runs = value;
	}	
			
	public String getRuns() { 
		return _runs;
	}
	
	
	@JsonProperty(value = "overs") 
	private String _overs;
	
	public void setOvers(String value) { 
		this._overs = value;
	}	
			
	public String getOvers() { 
		return _overs;
	}
	
	
	@JsonProperty(value = "wickets") 
	private String _wickets;
	
	public void setWickets(String value) { 
		this._wickets = value;
	}	
			
	public String getWickets() { 
		return _wickets;
	}
	
	
	@JsonProperty(value = "extras") 
	private String _extras;
	
	public void setExtras(String value) { 
		this._extras = value;
	}	
			
	public String getExtras() { 
		return _extras;
	}
	
	
	/**
	 * Holds the breakdown text beside the plain total in _extras; the two are set independently
	 * and nothing checks that they agree.
	 */
	@JsonProperty(value = "extrasDetail") 
	private String _extrasDetail;
	
	public void setExtrasDetail(String value) { 
		this._extrasDetail = value;
	}	
			
	public String getExtrasDetail() { 
		return _extrasDetail;
	}
	
	
	@JsonProperty(value = "batsmen") 
	private ArrayList<Batsman>  _batsmen;
	
	public void setBatsmen(ArrayList<Batsman>  value) { 
		this._batsmen = value;
	}	
			
	public ArrayList<Batsman>  getBatsmen() { 
		return _batsmen;
	}
	
	
	@JsonProperty(value = "bowlers") 
	private ArrayList<Bowler>  _bowlers;
	
	public void setBowlers(ArrayList<Bowler>  value) { 
		this._bowlers = value;
	}	
			
	public ArrayList<Bowler>  getBowlers() { 
		return _bowlers;
	}
	
	
	/**
	 * The fall-of-wicket list is one string, not a list, so any splitting into entries is left to
	 * the caller.
	 */
	@JsonProperty(value = "fallOfWicketList") 
	private String _fallOfWicketList;
	
	public void setFallOfWicketList(String value) { 
		this._fallOfWicketList = value;
	}	
			
	public String getFallOfWicketList() { 
		return _fallOfWicketList;
	}
	
}
