/*
 * Declares the live-scoring REST API for Retrofit, which builds an implementation from the
 * annotations. Each endpoint appears twice: one form returns the decoded body and blocks the
 * calling thread, and the other returns void and hands the result or failure to a Callback.
 * Football, cricket and rugby each get match-by-id, commentary, live, upcoming, filtered upcoming
 * and past-match lookups, and "/myteam/" gathers one team's data. @Path values are URL-encoded
 * into the template, and @Body objects are serialized by the adapter's converter.
 */
package com.miritix.services.LiveScoring;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public interface LiveScoringService {
    /**
     * Synchronous form: blocks until the response is decoded into FootballCommentary entries and,
     * like every non-void method here, throws RetrofitError on network or non-2xx failures.
     */
    @GET("/football/match/{matchId}/commentary/")    
    public ArrayList<FootballCommentary> GeFootballMatchCommentaryById(@Path("matchId") String matchId);  

    /**
     * Asynchronous form of the same request: returns at once, and Retrofit delivers the list to
     * callback.success or the error to callback.failure.
     */
    @GET("/football/match/{matchId}/commentary/")    
    public void GeFootballMatchCommentaryById(@Path("matchId") String matchId, Callback<ArrayList<FootballCommentary>> callback);  
 
    @GET("/cricket/match/{matchId}")    
    public CricketMatch GetCricketMatchById(@Path("matchId") String matchId);  

    @GET("/cricket/match/{matchId}")    
    public void GetCricketMatchById(@Path("matchId") String matchId, Callback<CricketMatch> callback);  
 
    @GET("/cricket/match/{matchId}/commentary/")    
    public ArrayList<CricketCommentary> GetCricketMatchCommentaryById(@Path("matchId") String matchId);  

    @GET("/cricket/match/{matchId}/commentary/")    
    public void GetCricketMatchCommentaryById(@Path("matchId") String matchId, Callback<ArrayList<CricketCommentary>> callback);  
 
    /**
     * Sends the range and sport type in the request body rather than the path; results are generic
     * Match summaries, not CricketMatch objects.
     */
    @POST("/cricket/pastmatches/")    
    public ArrayList<Match> GetCricketMatchesByDateRange(@Body LiveScoringDateRangeParam dateRangeParam);  

    /**
     * Path form of the same lookup: sportType is a String here, although the body form carries an
     * Integer, and each argument fills exactly one segment, with any "/" inside a value
     * percent-encoded. For example, sportType "1" yields "/cricket/pastmatches/1/" followed by the
     * two date segments; a null argument makes Retrofit reject the call.
     */
    @GET("/cricket/pastmatches/{sportType}/{fromDate}/{toDate}")    
    public ArrayList<Match> GetCricketMatchesByDateRange(@Path("sportType") String sportType, @Path("fromDate") String fromDate, @Path("toDate") String toDate);  

    @POST("/cricket/pastmatches/")    
    public void GetCricketMatchesByDateRange(@Body LiveScoringDateRangeParam dateRangeParam, Callback<ArrayList<Match>> callback);  

    @GET("/cricket/pastmatches/{sportType}/{fromDate}/{toDate}")    
    public void GetCricketMatchesByDateRange(@Path("sportType") String sportType, @Path("fromDate") String fromDate, @Path("toDate") String toDate, Callback<ArrayList<Match>> callback);  
 
    /**
     * Returns a single match with football-only fields such as aggregates and goal scorers, which
     * the Match summaries from the past-match calls lack.
     */
    @GET("/football/match/{matchId}")    
    public FootballMatch GetFootballMatchById(@Path("matchId") String matchId);  

    @GET("/football/match/{matchId}")    
    public void GetFootballMatchById(@Path("matchId") String matchId, Callback<FootballMatch> callback);  
 
    @POST("/football/pastmatches/")    
    public ArrayList<Match> GetFootballMatchesByDateRange(@Body LiveScoringDateRangeParam dateRangeParam);  

    @GET("/football/pastmatches/{sportType}/{fromDate}/{toDate}")    
    public ArrayList<Match> GetFootballMatchesByDateRange(@Path("sportType") String sportType, @Path("fromDate") String fromDate, @Path("toDate") String toDate);  

    @POST("/football/pastmatches/")    
    public void GetFootballMatchesByDateRange(@Body LiveScoringDateRangeParam dateRangeParam, Callback<ArrayList<Match>> callback);  

    @GET("/football/pastmatches/{sportType}/{fromDate}/{toDate}")    
    public void GetFootballMatchesByDateRange(@Path("sportType") String sportType, @Path("fromDate") String fromDate, @Path("toDate") String toDate, Callback<ArrayList<Match>> callback);  
 
    /**
     * Returns full CricketMatch objects for every match the server lists as live, unlike the
     * past-match calls, which return Match summaries.
     */
    @GET("/cricket/livematches/")    
    public ArrayList<CricketMatch> GetLiveCricketMatches();  

    @GET("/cricket/livematches/")    
    public void GetLiveCricketMatches(Callback<ArrayList<CricketMatch>> callback);  
 
    @GET("/football/livematches/")    
    public ArrayList<FootballMatch> GetLiveFootballMatches();  

    @GET("/football/livematches/")    
    public void GetLiveFootballMatches(Callback<ArrayList<FootballMatch>> callback);  
 
    @GET("/rugby/livematches/")    
    public ArrayList<RugbyMatch> GetLiveRugbyMatches();  

    @GET("/rugby/livematches/")    
    public void GetLiveRugbyMatches(Callback<ArrayList<RugbyMatch>> callback);  
 
    /**
     * Posts the team selection and receives the news, results, fixtures, logs and live-match
     * bundle in one response.
     */
    @POST("/myteam/")    
    public LiveScoringMyTeamResults GetMyTeamDetails(@Body LiveScoringMyTeamParam myTeam);  

    @POST("/myteam/")    
    public void GetMyTeamDetails(@Body LiveScoringMyTeamParam myTeam, Callback<LiveScoringMyTeamResults> callback);  
 
    @GET("/rugby/match/{matchId}")    
    public RugbyMatch GetRugbyMatchById(@Path("matchId") String matchId);  

    @GET("/rugby/match/{matchId}")    
    public void GetRugbyMatchById(@Path("matchId") String matchId, Callback<RugbyMatch> callback);  
 
    /**
     * Mirrors the football and cricket commentary calls, differing only in the sport segment and
     * the RugbyCommentary element type.
     */
    @GET("/rugby/match/{matchId}/commentary/")    
    public ArrayList<RugbyCommentary> GetRugbyMatchCommentaryById(@Path("matchId") String matchId);  

    @GET("/rugby/match/{matchId}/commentary/")    
    public void GetRugbyMatchCommentaryById(@Path("matchId") String matchId, Callback<ArrayList<RugbyCommentary>> callback);  
 
    @POST("/rugby/pastmatches/")    
    public ArrayList<Match> GetRugbyMatchesByDateRange(@Body LiveScoringDateRangeParam dateRangeParam);  

    @GET("/rugby/pastmatches/{sportType}/{fromDate}/{toDate}")    
    public ArrayList<Match> GetRugbyMatchesByDateRange(@Path("sportType") String sportType, @Path("fromDate") String fromDate, @Path("toDate") String toDate);  

    @POST("/rugby/pastmatches/")    
    public void GetRugbyMatchesByDateRange(@Body LiveScoringDateRangeParam dateRangeParam, Callback<ArrayList<Match>> callback);  

    @GET("/rugby/pastmatches/{sportType}/{fromDate}/{toDate}")    
    public void GetRugbyMatchesByDateRange(@Path("sportType") String sportType, @Path("fromDate") String fromDate, @Path("toDate") String toDate, Callback<ArrayList<Match>> callback);  
 
    @GET("/cricket/matches/")    
    public ArrayList<CricketFixture> GetUpcomingCricketMatches();  

    @GET("/cricket/matches/")    
    public void GetUpcomingCricketMatches(Callback<ArrayList<CricketFixture>> callback);  
 
    @GET("/cricket/matches/{siteName}/")    
    public ArrayList<CricketFixture> GetUpcomingCricketMatchesFiltered(@Path("siteName") String siteName);  

    @GET("/cricket/matches/{siteName}/")    
    public void GetUpcomingCricketMatchesFiltered(@Path("siteName") String siteName, Callback<ArrayList<CricketFixture>> callback);  
 
    /**
     * Returns fixtures grouped by date and then by tournament (FootballFixture, then
     * FootballTournament, then FootballMatch), so callers walk two nested lists to reach the
     * matches.
     */
    @GET("/football/matches/")    
    public ArrayList<FootballFixture> GetUpcomingFootballMatches();  

    @GET("/football/matches/")    
    public void GetUpcomingFootballMatches(Callback<ArrayList<FootballFixture>> callback);  
 
    /**
     * siteName fills one path segment, so "abc" requests "/football/matches/abc/".
     */
    @GET("/football/matches/{siteName}/")    
    public ArrayList<FootballFixture> GetUpcomingFootballMatchesFiltered(@Path("siteName") String siteName);  

    @GET("/football/matches/{siteName}/")    
    public void GetUpcomingFootballMatchesFiltered(@Path("siteName") String siteName, Callback<ArrayList<FootballFixture>> callback);  
 
    @GET("/rugby/matches/")    
    public ArrayList<RugbyFixture> GetUpcomingRugbyMatches();  

    @GET("/rugby/matches/")    
    public void GetUpcomingRugbyMatches(Callback<ArrayList<RugbyFixture>> callback);  
 
    @GET("/rugby/matches/{siteName}/")    
    public ArrayList<RugbyFixture> GetUpcomingRugbyMatchesFiltered(@Path("siteName") String siteName);  

    @GET("/rugby/matches/{siteName}/")    
    public void GetUpcomingRugbyMatchesFiltered(@Path("siteName") String siteName, Callback<ArrayList<RugbyFixture>> callback);  
    
}
