/*
 * Sends live-scoring analytics events, each with a fixed event name and lowercased string
 * parameters that Analytics.AnalyticsBuilder builds into a bundle. Only tapMatch catches
 * exceptions. In the other methods a null argument throws NullPointerException from toLowerCase up
 * to the caller.
 */
package com.velnotor.livescoring.service;

import com.miritix.app.App;
import com.miritix.ui.Analytics;

public class LiveScoreAnalytics {
     // LiveScoring Tracking
     public static void tapResults(String sportType, String resultType) {
          Analytics.AnalyticsBuilder builder = new Analytics.AnalyticsBuilder()
          .addTrackingParam("sport_type", sportType.toLowerCase())
          .addTrackingParam("action", resultType.toLowerCase());
          Analytics.trackEvent("livescoring_results_selected", builder.bundle());
     }
     /**
      * Same shape as tapResults but recorded as a fixtures selection. The action is lowercased as
      * well, so "Upcoming" is sent as "upcoming".
      */
     public static void tapFixtures(String sportType, String action) {
          Analytics.AnalyticsBuilder builder = new Analytics.AnalyticsBuilder()
          .addTrackingParam("sport_type", sportType.toLowerCase())
          .addTrackingParam("action", action.toLowerCase());
          Analytics.trackEvent("livescoring_fixtures_selected", builder.bundle());
     }

     public static void select(String sportType) {
          Analytics.AnalyticsBuilder builder = new Analytics.AnalyticsBuilder()
          .addTrackingParam("sport_type", sportType.toLowerCase());
          Analytics.trackEvent("livescoring_sport_selected", builder.bundle());
     }

     /**
      * The match id is sent as given, not lowercased. Any failure, such as a null sport or
      * location, is logged instead of thrown.
      */
     public static void tapMatch(String sportType, String matchType, String matchId) {
          try {
               Analytics.AnalyticsBuilder builder = new Analytics.AnalyticsBuilder()
               .addTrackingParam("sport_type", sportType.toLowerCase())
               .addTrackingParam("location", matchType.toLowerCase())
               .addTrackingParam("match_id", matchId);
               Analytics.trackEvent("livescoring_match_selected", builder.bundle());
          } catch (Exception e) {
               App.log().error("LiveScoreAnalytics", e);
          }
     }

     /**
      * Records that live scores were loaded for the given sport.
      */
     public static void livescoreLoad(String sportType) {
          Analytics.AnalyticsBuilder builder = new Analytics.AnalyticsBuilder()
          .addTrackingParam("sport_type", sportType.toLowerCase());
          Analytics.trackEvent("livescoring_livescores_loaded", builder.bundle());
     }
}
