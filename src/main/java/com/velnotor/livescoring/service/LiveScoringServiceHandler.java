/*
 * Entry point for live-scoring data. init stores the configuration in LiveScoreSettings. instance
 * lazily builds one Retrofit service against the stored URL. Each getter picks the endpoint for a
 * SportType, runs it asynchronously and passes the response or failure to the caller's Callback.
 * init must run before the first instance call, because the handler is created once and keeps
 * whatever service it built at that point. Language and day count are read from LiveScoreSettings
 * on every request, so later changes apply to the next call.
 */
package com.velnotor.livescoring.service;

import android.util.Log;

import com.velnotor.livescoring.ui.SportType;

import java.util.List;

import model.Comment;
import model.FootballMatch;
import model.RugbyMatch;
import model.Scorecard;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveScoringServiceHandler {
    private static final String TAG = LiveScoringServiceHandler.class.getSimpleName();
    private static LiveScoringServiceHandler instance = null;
    private LiveScoringService liveScoringService;
    private LiveScoringServiceManager liveScoringServiceManager;
    /**
     * The only language codes the six-argument init accepts; any other value becomes LANG_ENG.
     */
    public static final String LANG_ENG = "eng";
    public static final String LANG_AFR = "afr";

    private LiveScoringServiceHandler() {
        // Without a URL the exception is only logged, and liveScoringService and the manager stay
        // null. The cached instance keeps that state.
        if (LiveScoreSettings.getSvcURL() == null || LiveScoreSettings.getSvcURL().isEmpty()) {
            try {
                throw new Exception("LiveScoringServiceHandler has not called init method");
            }catch (Exception e){
                Log.d(TAG, e.toString());
            }
        }
        else {
            liveScoringService = RestApi.getInstance().getApi(LiveScoringService.class, LiveScoreSettings.getSvcURL());
            liveScoringServiceManager = new LiveScoringServiceManager();
        }
    }

    public static void init(String appName, String appVersion, String validationKey, String svcURL) {
        LiveScoreSettings.setAppName(appName);
        LiveScoreSettings.setAppVersion(appVersion);
        LiveScoreSettings.setValidationKey(validationKey);
        LiveScoreSettings.setSvcURL(svcURL);
    }

    /**
     * lang must be non-null. Values other than eng or afr fall back to eng, so "zul" becomes
     * "eng".
     */
    public static void init(String appName, String appVersion, String validationKey, String svcURL, String lang, int numDays) {
        LiveScoringServiceHandler.init(appName, appVersion, validationKey, svcURL);

        if(lang.equals(LiveScoringServiceHandler.LANG_ENG) || lang.equals(LiveScoringServiceHandler.LANG_AFR)) {
            LiveScoreSettings.setLangServiceParam(lang);
        }
        else {
            LiveScoreSettings.setLangServiceParam(LiveScoringServiceHandler.LANG_ENG);
        }

        // Zero or negative counts keep the current value, so numDays 0 leaves the default of 7
        // days.
        if(numDays > 0) {
            LiveScoreSettings.setNumberOfResultDaysServiceParam(numDays);
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one handler.
     */
    public static synchronized LiveScoringServiceHandler instance() {
        if (instance == null) {
            instance = new LiveScoringServiceHandler();
        }
        return instance;
    }

    public LiveScoringService getLiveScoringService() {
        return liveScoringService;
    }

    public static String getLanguage() {
        return LiveScoreSettings.getLangServiceParam();
    }

    /**
     * Results go through LiveScoringServiceManager. A SportType that matches no case sends no
     * request and never calls cb.
     */
    public void getResultsForSport(SportType sport, final Callback cb) {
        switch (sport) {
            case Football:
                // Sends the configured day count and language, which are 7 and eng by default.
                Call<List<Scorecard>> footballResults = liveScoringService.GetResultsForFootball(LiveScoreSettings.getNumberOfResultDaysServiceParam(), LiveScoreSettings.getLangServiceParam());
                liveScoringServiceManager.processServiceRequest(footballResults, cb);
                break;
            case Rugby:
                Call<List<Scorecard>> rugbyResults = liveScoringService.GetResultsForRugby(LiveScoreSettings.getNumberOfResultDaysServiceParam(), LiveScoreSettings.getLangServiceParam());
                liveScoringServiceManager.processServiceRequest(rugbyResults, cb);
                break;
        }
    }

    public void getLiveResultsForSport(SportType sport, final Callback cb) {
        switch (sport) {
            case Football:
                // Live results pass the enum constant's name as the sportTypes query, so Football
                // becomes sportTypes=Football. The wrapper forwards both outcomes to cb unchanged.
                Call<LiveScoringResponse<Scorecard>> footballResults = liveScoringService.GetLiveResults(sport.name(), LiveScoreSettings.getLangServiceParam());
                footballResults.enqueue(new Callback<LiveScoringResponse<Scorecard>>() {
                    @Override
                    public void onResponse(Call<LiveScoringResponse<Scorecard>> call, Response<LiveScoringResponse<Scorecard>> response) {
                        cb.onResponse(call, response);
                    }

                    @Override
                    public void onFailure(Call<LiveScoringResponse<Scorecard>> call, Throwable t) {
                        cb.onFailure(call, t);
                    }
                });
                break;
            case Rugby:
                Call<LiveScoringResponse<Scorecard>> rugbyResults = liveScoringService.GetLiveResults(sport.name(), LiveScoreSettings.getLangServiceParam());
                rugbyResults.enqueue(new Callback<LiveScoringResponse<Scorecard>>() {
                    @Override
                    public void onResponse(Call<LiveScoringResponse<Scorecard>> call, Response<LiveScoringResponse<Scorecard>> response) {
                        cb.onResponse(call, response);
                    }

                    @Override
                    public void onFailure(Call<LiveScoringResponse<Scorecard>> call, Throwable t) {
                        cb.onFailure(call, t);
                    }
                });
                break;
        }
    }

    public void getFixturesForSport(SportType sport, final Callback cb) {
        switch (sport) {
            case Rugby:
                // Fixtures put sport.value() in the path, whereas the live and commentary calls
                // use name().
                Call<List<Scorecard>> rugbyCall = liveScoringService.GetFixtures(sport.value(), LiveScoreSettings.getLangServiceParam());
                rugbyCall.enqueue(new Callback<List<Scorecard>>() {
                    @Override
                    public void onResponse(Call<List<Scorecard>> call, Response<List<Scorecard>> response) {
                        cb.onResponse(call, response);
                    }

                    @Override
                    public void onFailure(Call<List<Scorecard>> call, Throwable t) {
                        cb.onFailure(call, t);
                    }
                });
                break;
            case Football:
                Call<List<Scorecard>> footballCall = liveScoringService.GetFixtures(sport.value(), LiveScoreSettings.getLangServiceParam());
                footballCall.enqueue(new Callback<List<Scorecard>>() {
                    @Override
                    public void onResponse(Call<List<Scorecard>> call, Response<List<Scorecard>> response) {
                        cb.onResponse(call, response);
                    }

                    @Override
                    public void onFailure(Call<List<Scorecard>> call, Throwable t) {
                        cb.onFailure(call, t);
                    }
                });
                break;
        }
    }

    /**
     * Match details use a separate endpoint and model type for each sport. The id is placed into
     * the path as given.
     */
    public void getMatchById(SportType sport, final String id, final Callback cb) {
        switch (sport) {
            case Rugby:
                Call<RugbyMatch> rugbyCall = liveScoringService.GetRugbyMatchDetails(id, LiveScoreSettings.getLangServiceParam());
                rugbyCall.enqueue(new Callback<RugbyMatch>() {
                    @Override
                    public void onResponse(Call<RugbyMatch> call, Response<RugbyMatch> response) {
                        cb.onResponse(call, response);
                    }

                    @Override
                    public void onFailure(Call<RugbyMatch> call, Throwable t) {
                        cb.onFailure(call, t);
                    }
                });
                break;
            case Football:
                Call<FootballMatch> footballCall = liveScoringService.GetFootballMatchDetails(id, LiveScoreSettings.getLangServiceParam());
                footballCall.enqueue(new Callback<FootballMatch>() {
                    @Override
                    public void onResponse(Call<FootballMatch> call, Response<FootballMatch> response) {
                        cb.onResponse(call, response);
                    }

                    @Override
                    public void onFailure(Call<FootballMatch> call, Throwable t) {
                        cb.onFailure(call, t);
                    }
                });
                break;
        }
    }

    public void getCommentaryForSport(SportType sport, String id, Callback<List<Comment>> callback){
        try{
            // Commentary uses name() in the path and hands the caller's callback straight to
            // Retrofit. If building or enqueuing the call throws, the error is logged and callback
            // is never called.
            Call<List<model.Comment>> commentary = liveScoringService.GetCommentsForSport(sport.name(), id);
            commentary.enqueue(callback);
        }catch (Exception e){
            Log.d(TAG, e.toString());
        }
    }

}
