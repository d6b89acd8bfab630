/*
 * Shows live scorecards for one sport and keeps them fresh by polling the live-results service.
 * initialise makes the first request. Every response after that, whether successful, empty or
 * failed, schedules the next fetch 30 seconds later through a Handler, so requests repeat while
 * the section is attached and active. Detaching, or a change to inactive, removes any pending
 * fetch, and reattaching or becoming active schedules one again. The isDetached and isInactive
 * flags are shared by all these paths, so a response that arrives while hidden does not restart
 * polling.
 */
package com.velnotor.livescoring.ui.sportsection;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.velnotor.livescoring.R;
import com.velnotor.livescoring.service.LiveScoreAnalytics;
import com.velnotor.livescoring.service.LiveScoringResponse;
import com.velnotor.livescoring.service.LiveScoringServiceHandler;
import com.velnotor.livescoring.ui.SportContainer;
import com.velnotor.livescoring.ui.SportType;

import java.util.List;

import model.BaseScorecard;

import retrofit2.Callback;
import retrofit2.Response;

public class LiveSportSection<T extends BaseScorecard> extends BaseSportSection<T> {

    private static final String TAG = LiveSportSection.class.getSimpleName();
    /**
     * Built with no looper argument, so it posts to the looper of the thread that constructs the
     * view, and the runnable runs there.
     */
    private Handler liveUpdateHandler = new Handler();
    /**
     * 30 * 1000 = 30000 milliseconds between a response and the next request.
     */
    private long LIVE_UPDATE_INTERVAL = 30 * 1000;
    private boolean isDetached = false;
    private boolean isInactive = false;

    private Runnable liveUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "Live Update scheduled...");
            // Re-fetches for the current sportType with this section as callback, which leads back
            // to onResponse or onFailure and so to the next schedule.
            fetchData(sportType, LiveSportSection.this);
        }
    };

    public LiveSportSection(Context context) {
        super(context);
    }

    public LiveSportSection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveSportSection(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LiveSportSection(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void initialise(SportContainer container, SportType type) {
        super.initialise(container, type);

        titleCt.setVisibility(View.GONE);
        sectionContent.expand();

        fetchData(type, this);
    }

    // Lifecycle
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only after a real detach; on first attach, polling is started by the response
        // to the fetch made in initialise.
        if (isDetached) {
            isDetached = false;
            startLiveResultsPolling();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isDetached = true;
        cancelLiveResultsPolling();
    }

    private void cancelLiveResultsPolling() {
        Log.d(TAG, "Polling - cancelling for " + sportType);

        if (liveUpdateHandler != null && liveUpdateRunnable != null) {
            liveUpdateHandler.removeCallbacksAndMessages(null);
        }
    }

    private void startLiveResultsPolling() {
        if (isDetached || isInactive) {
            return;
        }
        Log.d(TAG, "Polling - polling for " + sportType);

        if (liveUpdateHandler != null && liveUpdateRunnable != null) {
            // Removing first keeps at most one pending fetch, so calls from several paths do not
            // stack timers.
            liveUpdateHandler.removeCallbacksAndMessages(null);
            liveUpdateHandler.postDelayed(liveUpdateRunnable, LIVE_UPDATE_INTERVAL);
        }
    }

    @Override
    public void generateScorecards(List<T> items) {
        super.generateScorecards(items);

        for (T item : items) {
            View view = item.generateLiveScorecardView(LayoutInflater.from(getContext()),
                    scorecardHolder, item, scorecardListener);
            hideDuplicateTournamentName(item, view);
            scorecardHolder.addView(view);
        }

        // Reset on refresh
        previousScorecard = null;
    }

    @Override
    public void onResponse(retrofit2.Call call, Response response) {

        if (response.isSuccessful()) {

            // Schedules the next poll before any parsing, so polling continues even when the body
            // is null or holds no results.
            startLiveResultsPolling();
            super.onResponse(call, response);

            LiveScoringResponse res = (LiveScoringResponse) response.body();
            if (res != null) {
                // Results are keyed by the sport enum's name in lower case.
                dataItems = (List) res.getResults().get(sportType.name().toLowerCase());

                if (dataItems != null && dataItems.size() > 0) {
                    generateScorecards(dataItems);
                } else {
                    showErrorMessage(getResources().getString(R.string.match_live_no_data));
                    noLiveMatchesMessage.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Treat an unsuccessful response as a failure
            onFailure(call, new Throwable());
        }
    }

    @Override
    public void notifyVisibilityChange(boolean isActive) {
        // Stored so that a later attach or response cannot restart polling while the section is
        // inactive.
        isInactive = !isActive;
        if (isActive) {
            startLiveResultsPolling();
        } else {
            cancelLiveResultsPolling();
        }
    }

    @Override
    public void onFailure(retrofit2.Call call, Throwable t) {
        super.onFailure(call, t);
        // Failures also schedule the next attempt, so a failed request is retried after the same
        // interval.
        startLiveResultsPolling();
    }

    @Override
    public void fetchData(SportType type, Callback callback) {
        super.fetchData(type, callback);
        // Results go to this section's onResponse or onFailure, not to the callback argument,
        // which is only passed to super.
        LiveScoringServiceHandler.instance().getLiveResultsForSport(type, this);
    }

    @Override
    protected void onMatchClicked(String matchId, String matchTag) {
        LiveScoreAnalytics.tapMatch(sportType.toString(), matchTag, matchId);
    }
}
