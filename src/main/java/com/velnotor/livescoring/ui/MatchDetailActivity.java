/*
 * Shows one match's scorecard, scoring events and commentary, starting from a BaseScorecard passed
 * in the launch intent. onCreate sets up an empty SportContainer and an empty comment list.
 * onResume fetches match details and commentary through LiveScoringServiceHandler, and the
 * callbacks redraw the container and feed the CommentsAdapter. Each callback can schedule the next
 * fetch on one shared Handler after LIVE_UPDATE_INTERVAL. onPause and a finished match both clear
 * that Handler. For football and rugby the scorecard field is replaced by each freshly fetched
 * scorecard, so later isActive checks reflect the newest data.
 */
package com.velnotor.livescoring.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miritix.ui.Analytics;
import com.velnotor.livescoring.R;
import com.velnotor.livescoring.service.LiveScoringServiceHandler;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import model.BaseMatch;
import model.BaseScorecard;
import model.Comment;
import model.FootballMatch;
import model.PlayerEvent;
import model.RugbyMatch;
import model.TeamEvent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MatchDetailActivity<T extends BaseMatch> extends AppCompatActivity {

    public static final String TAG = MatchDetailActivity.class.getSimpleName();

    /**
     * Key for the Parcelable scorecard extra; the fetches started in onResume read the scorecard,
     * so the activity has to be launched with it.
     */
    public static final String KEY_SCORECARD = "scorecard";

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager;

    // Container that holds the sport container
    private LinearLayout contentLayout;

    private SportContainer sportContainer;
    private CommentsAdapter mAdapter;

    private BaseScorecard scorecard;
    private SportType sportType;

    /**
     * Created during construction on the main thread, so both poll runnables run on the UI thread,
     * where they may touch views.
     */
    private Handler liveUpdateHandler = new Handler();

    /**
     * Delay in milliseconds, 30 seconds, between the end of one fetch and the start of the next.
     */
    private long LIVE_UPDATE_INTERVAL = 30000;

    /**
     * Set in onPause so that a network callback arriving after pause does not schedule another
     * poll.
     */
    private boolean paused;

    private Runnable liveUpdateMatchDetailsRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "Live Update scheduled for match details...");
            fetchMatchDetails();
        }
    };

    private Runnable liveUpdateCommentaryRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "Live Update scheduled for match commentary...");
            fetchMatchCommentary();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_detail);

        // Sets the Toolbar to act as the ActionBar for this Activity window.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayUseLogoEnabled(true);
            ab.setTitle("");
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            scorecard = bundle.getParcelable(KEY_SCORECARD);

            if (scorecard != null) {
                contentLayout = (LinearLayout) findViewById(R.id.content);
                // The sport type is fixed once from the scorecard's int code, and renderMatchData
                // switches on it later.
                sportType = SportType.fromInt(scorecard.getSportType());

                sportContainer = new SportContainer(this);
                sportContainer.initialise(sportType);
                contentLayout.addView(sportContainer);
            }
        }

        recyclerView = (RecyclerView) findViewById(R.id.comments_recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        // Starts empty until the first successful commentary response arrives.
        mAdapter = new CommentsAdapter(Collections.<Comment>emptyList());
        recyclerView.setAdapter(mAdapter);
    }


    private void generateScorecardView() {

        // An active match gets the live layout and a finished one the result layout; either is
        // added to the shared container.
        if (scorecard.isActive()) {
            sportContainer.addViewToContainer(scorecard.generateLiveScorecardView(LayoutInflater.from(this), sportContainer, scorecard, null));
        } else {
            sportContainer.addViewToContainer(scorecard.generateResultScorecardView(LayoutInflater.from(this), sportContainer, scorecard, null));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Both fetches restart on every resume because onPause removed any pending polls.
        fetchMatchCommentary();
        fetchMatchDetails();

        Analytics.setScreenName(this, "live_scoring_match_detail");
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        cancelPolling();
    }

    private void cancelPolling() {
        Log.d(TAG, "Polling match details and commentary - cancelling for " + sportType);
        // Passing null removes every pending callback on this Handler, so both the detail poll and
        // the commentary poll are cancelled.
        if (liveUpdateHandler != null) {
            liveUpdateHandler.removeCallbacksAndMessages(null);
        }
    }

    private void fetchMatchDetails() {


        // onResponse takes a raw Call and Response, so the body has to be cast to BaseMatch.
        LiveScoringServiceHandler.instance().getMatchById(SportType.fromInt(scorecard.getSportType()), scorecard.getMatchId(), new Callback<T>() {

            @Override
            public void onResponse(Call call, Response response) {
                Log.d(TAG, String.valueOf(response.body()));
                // A successful response schedules another detail poll while the match is live;
                // errors retry after the interval.
                if (response.isSuccessful()) {
                    BaseMatch baseMatch = (BaseMatch) response.body();
                    // A null body ends the cycle: nothing is drawn and no further detail poll is
                    // scheduled until the next resume.
                    if (baseMatch == null) {
                        return;
                    }

                    renderMatchData(baseMatch);
                    // Reads the scorecard that renderMatchData just replaced, so the response
                    // showing the match has ended stops detail polling.
                    if (scorecard.isActive()) {
                        pollMatchDetails();
                    }
                } else {
                    Toast.makeText(MatchDetailActivity.this, getString(R.string.data_connection_failed), Toast.LENGTH_LONG).show();
                    // Errors retry after the interval whether or not the match is active.
                    pollMatchDetails();
                }

            }

            @Override
            public void onFailure(Call call, Throwable t) {
                Toast.makeText(MatchDetailActivity.this, getString(R.string.data_connection_failed), Toast.LENGTH_LONG).show();
                pollMatchDetails();
            }
        });

    }

    public void pollMatchCommentary() {
        if (!paused) {
            // Removing first keeps at most one commentary poll pending, so overlapping responses
            // cannot stack timers.
            liveUpdateHandler.removeCallbacks(liveUpdateCommentaryRunnable);
            liveUpdateHandler.postDelayed(liveUpdateCommentaryRunnable, LIVE_UPDATE_INTERVAL);
        }
    }

    public void pollMatchDetails() {
        if (!paused) {
            liveUpdateHandler.removeCallbacks(liveUpdateMatchDetailsRunnable);
            liveUpdateHandler.postDelayed(liveUpdateMatchDetailsRunnable, LIVE_UPDATE_INTERVAL);
        }
    }

    private void renderMatchData(final BaseMatch baseMatch) {

        // Clears the container first, so each response replaces the drawn match instead of adding
        // to it.
        sportContainer.removeContainerViews();

        // Disciplines are read before the switch and added last for every sport.
        final TeamEvent disciplines = baseMatch.getDisciplines();
        // Sports other than football and rugby get no scorecard view or scoring events here, only
        // disciplines, and keep the scorecard from the intent.
        switch (sportType) {
            case Football:
                FootballMatch footballMatch = (FootballMatch) baseMatch;
                scorecard = footballMatch.getScorecard();
                generateScorecardView();

                generateAndAddTeamEventView(getResources().getString(R.string.match_detail_goals), footballMatch.getGoalScorers());
                break;

            case Rugby:
                RugbyMatch rugbyMatch = (RugbyMatch) baseMatch;
                scorecard = rugbyMatch.getScorecard();
                generateScorecardView();

                generateAndAddTeamEventView(getResources().getString(R.string.match_detail_tries), rugbyMatch.getTryScorers());
                generateAndAddTeamEventView(getResources().getString(R.string.match_detail_conversions), rugbyMatch.getConversionScorers());
                generateAndAddTeamEventView(getResources().getString(R.string.match_detail_penalties), rugbyMatch.getPenaltyScorers());
                generateAndAddTeamEventView(getResources().getString(R.string.match_detail_drop_goals), rugbyMatch.getDropGoalScorers());
                break;
        }
        generateAndAddTeamEventView(getResources().getString(R.string.match_detail_disciplines), disciplines);

        // Once the match is over, pending detail and commentary polls are both removed.
        if (!scorecard.isActive()) {
            cancelPolling();
        }
    }

    private <T extends PlayerEvent> void generateAndAddTeamEventView(String eventLabel, TeamEvent<T> teamEvent) {

        // A section is drawn only when at least one side has entries; for example, an empty home
        // list with a null away list adds nothing. teamEvent itself must be non-null.
        if ((teamEvent.getAwayTeam() != null && teamEvent.getAwayTeam().size() != 0)
                || (teamEvent.getHomeTeam() != null && teamEvent.getHomeTeam().size() != 0)) {

            View eventView = LayoutInflater.from(this).inflate(R.layout.match_team_event_layout, sportContainer, false);

            ((TextView) eventView.findViewById(R.id.events_header)).setText(eventLabel);
            LinearLayout homeTeamNames = (LinearLayout) eventView.findViewById(R.id.home_team_names);
            LinearLayout awayTeamNames = (LinearLayout) eventView.findViewById(R.id.away_team_names);


            // Each side lists one row per map entry, written as key then value, in the map's
            // iteration order.
            Map<String, String> homeMap = teamEvent.getHomeTeamSorted();
            Map<String, String> awayMap = teamEvent.getAwayTeamSorted();

            for (String name : homeMap.keySet()) {
                TextView nameView = new TextView(this);

                nameView.setText(String.format("%s - %s", name, homeMap.get(name)));
                nameView.setSingleLine(false);

                homeTeamNames.addView(nameView);
            }

            for (String name : awayMap.keySet()) {
                TextView nameView = new TextView(this);
                nameView.setText(String.format("%s - %s", name, awayMap.get(name)));
                awayTeamNames.addView(nameView);
                // Away rows are right-aligned to mirror the home column.
                nameView.setGravity(Gravity.RIGHT);
            }

            sportContainer.addViewToContainer(eventView);
        }

    }

    private void fetchMatchCommentary() {

        LiveScoringServiceHandler.instance().getCommentaryForSport(SportType.fromInt(scorecard.getSportType()),
                scorecard.getMatchId(), new Callback<List<Comment>>() {
            @Override
            public void onResponse(Call<List<Comment>> call, Response<List<Comment>> response) {

                // keep on polling commentary if it's still active
                if (scorecard.isActive()) {
                    pollMatchCommentary();
                }

                if (response.isSuccessful()) {
                    Log.d(TAG, response.body().toString());
                    mAdapter.setData(response.body());
                } else if (!scorecard.isActive()) {
                    pollMatchCommentary();
                }
            }

            @Override
            public void onFailure(Call<List<Comment>> call, Throwable t) {
                Log.d(TAG, t.toString());
                // Any failure retries after the interval unless the activity is paused.
                pollMatchCommentary();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The Up arrow closes this activity rather than navigating to a parent screen.
        if (item.getItemId() == android.R.id.home) {
            //Handle Action Bar back button
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

}
