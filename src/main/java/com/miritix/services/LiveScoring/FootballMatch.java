/*
 * Extends MatchBase with football-only data: home and away aggregate scores kept as raw strings,
 * and a list of GoalScorer entries, each bound by Jackson from the key in its annotation.
 */
package com.miritix.services.LiveScoring;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class FootballMatch extends MatchBase {
	 
	@JsonProperty(value = "awayAggregate") 
	private String _awayAggregate;
	
	public void setAwayAggregate(String value) { 
		this._awayAggregate = value;
	}	
			
	public String getAwayAggregate() { 
		return _awayAggregate;
	}
	
	
	/**
	 * Null when the payload has no "goalScorers" key, so check for null before iterating.
	 */
	@JsonProperty(value = "goalScorers") 
	private ArrayList<GoalScorer>  _goalScorers;
	
	public void setGoalScorers(ArrayList<GoalScorer>  value) { 
		this._goalScorers = value;
	}	
			
	public ArrayList<GoalScorer>  getGoalScorers() { 
		return _goalScorers;
	}
	
	 
	@JsonProperty(value = "homeAggregate") 
	private String _homeAggregate;
	
	public void setHomeAggregate(String value) { 
		this._homeAggregate = value;
	}	
			
	public String getHomeAggregate() { 
		return _homeAggregate;
	}
	 
	
}
