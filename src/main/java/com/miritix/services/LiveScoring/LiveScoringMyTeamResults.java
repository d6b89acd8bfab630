/*
 * Response of the my-team call: news articles, the latest result's tournament and matches,
 * upcoming fixtures, tournament logs and a live match, each filled by Jackson from the key in its
 * annotation. Fields start null and stay null for any key the payload leaves out.
 */
package com.miritix.services.LiveScoring;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class LiveScoringMyTeamResults {
	 
	@JsonProperty(value = "news") 
	private EntityList<Article> _news; 	
	
	public void setNews(EntityList<Article> value) { 
		this._news = value;
	}	
			
	public  EntityList<Article> getNews() { 

		return _news; 
	}
		
	
	@JsonProperty(value = "latestResultTournament") 
	private Tournament _latestResultTournament;
	
	public void setLatestResultTournament(Tournament value) { 
		this._latestResultTournament = value;
	}	
			
	public Tournament getLatestResultTournament() { 
		return _latestResultTournament;
	}
	
	
	/**
	 * Despite the singular key, this holds a list of SportDetail entries.
	 */
	@JsonProperty(value = "latestResultMatch") 
	private ArrayList<SportDetail>  _latestResultMatch;
	
	public void setLatestResultMatch(ArrayList<SportDetail>  value) { 
		this._latestResultMatch = value;
	}	
			
	public ArrayList<SportDetail>  getLatestResultMatch() { 
		return _latestResultMatch;
	}
	
	
	/**
	 * Entries are typed as MatchBase, so only the shared match fields are reachable without a
	 * cast.
	 */
	@JsonProperty(value = "upcomingFixtures") 
	private ArrayList<MatchBase>  _upcomingFixtures;
	
	public void setUpcomingFixtures(ArrayList<MatchBase>  value) { 
		this._upcomingFixtures = value;
	}	
			
	public ArrayList<MatchBase>  getUpcomingFixtures() { 
		return _upcomingFixtures;
	}
	
	
	@JsonProperty(value = "latestLog") 
	private ArrayList<TournamentLogs>  _latestLog;
	
	public void setLatestLog(ArrayList<TournamentLogs>  value) { 
		this._latestLog = value;
	}	
			
	public ArrayList<TournamentLogs>  getLatestLog() { 
		return _latestLog;
	}
	
	
	/**
	 * Stays null when the payload lacks a "liveScoring" key; LiveScoringMyTeamInProgress then says
	 * which sport slot holds the match.
	 */
	@JsonProperty(value = "liveScoring") 
	private LiveScoringMyTeamInProgress _liveScoring;
	
	public void setLiveScoring(LiveScoringMyTeamInProgress value) { 
		this._liveScoring = value;
	}	
			
	public LiveScoringMyTeamInProgress getLiveScoring() { 
		return _liveScoring;
	}
	 
	
}
