/*
 * Retrofit interface for the live-scoring REST API. Paths are relative to the base URL the handler
 * passes to RestApi. @Query values are appended as query parameters and @Path values fill the
 * braces, so GetResultsForFootball(7, "eng") requests
 * v1/livescoring/results/football/summary?days=7&lang=eng.
 */
package com.velnotor.livescoring.service;

import java.util.List;

import model.Comment;
import model.FootballMatch;
import model.RugbyMatch;
import model.Scorecard;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface LiveScoringService {
    @GET("v1/livescoring/results/football/summary")
    Call<List<Scorecard>> GetResultsForFootball(@Query("days") int days, @Query("lang") String lang);

    @GET("v1/livescoring/results/rugby/summary")
    Call<List<Scorecard>> GetResultsForRugby(@Query("days") int days, @Query("lang") String lang);

    @GET("v1/livescoring/live/summary")
    Call<LiveScoringResponse<Scorecard>> GetLiveResults(@Query("sportTypes") String sportTypes, @Query("lang") String lang);

    @GET("v1/livescoring/upcoming/{sportType}/summary")
    Call<List<Scorecard>> GetFixtures(@Path("sportType") String sportType, @Query("lang") String lang);

    @GET("v1/livescoring/match/football/{matchId}")
    Call<FootballMatch> GetFootballMatchDetails(@Path("matchId") String matchId, @Query("lang") String lang);

    @GET("v1/livescoring/match/rugby/{matchId}")
    Call<RugbyMatch> GetRugbyMatchDetails(@Path("matchId") String matchId, @Query("lang") String lang);

    /**
     * Unlike the other endpoints, this one uses the LiveScoring.svc prefix and sends no language
     * parameter.
     */
    @GET("LiveScoring.svc/{sportType}/match/{matchId}/commentary")
    Call<List<Comment>> GetCommentsForSport(@Path("sportType") String sportType, @Path("matchId") String matchId);

}
