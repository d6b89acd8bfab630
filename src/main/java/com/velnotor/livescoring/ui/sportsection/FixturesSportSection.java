/*
 * Shows fixtures for one sport. It sets its section title, requests fixtures through
 * LiveScoringServiceHandler, and renders the response as one result-style card per match with
 * repeated tournament names hidden. Taps on the section header and on matches are reported to
 * LiveScoreAnalytics.
 */
package com.velnotor.livescoring.ui.sportsection;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velnotor.livescoring.R;
import com.velnotor.livescoring.service.LiveScoreAnalytics;
import com.velnotor.livescoring.service.LiveScoringServiceHandler;
import com.velnotor.livescoring.ui.SportContainer;
import com.velnotor.livescoring.ui.SportType;

import java.util.List;

import model.BaseScorecard;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Represents a Sport View Section for Match Fixtures of a particular sport
 */

public class FixturesSportSection<T extends BaseScorecard> extends  BaseSportSection<T> {

    private static final String TAG = LiveSportSection.class.getSimpleName();
    private TextView sectionTitle;

    public FixturesSportSection(Context context) {
        super(context);
    }

    public FixturesSportSection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixturesSportSection(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public FixturesSportSection(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void initialise(SportContainer sportContainer, SportType sportType) {
        super.initialise(sportContainer, sportType);
        this.sportType = sportType;

        if (getContext() == null) {
            return;
        }

        sectionTitle = (TextView) titleCt.findViewById(R.id.title);
        // sectionTitleValue is set only after super.initialise. It forms part of the cache and
        // expand-event key, so that key is complete only once this method has run.
        sectionTitleValue = getContext().getString(R.string.sport_section_header_fixtures);

        sectionTitle.setText(sectionTitleValue);
    }

    @Override
    public void fetchData(SportType sportType, Callback callback) {
        super.fetchData(sportType, callback);
        LiveScoringServiceHandler.instance().getFixturesForSport(sportType, this);
    }

    @Override
    public void generateScorecards(List<T> matchScorecards) {

        super.generateScorecards(matchScorecards);

        for (T scorecard : matchScorecards) {
            View dataScorecardView = scorecard.generateResultScorecardView(LayoutInflater.from(this.getContext()), scorecardHolder, scorecard, null);
            hideDuplicateTournamentName(scorecard, dataScorecardView);
            scorecardHolder.addView(dataScorecardView);
        }

        previousScorecard = null;
    }

    @Override
    public void onResponse(Call call, Response response) {
        super.onResponse(call, response);
        dataItems = (List) response.body();
        if (dataItems != null && dataItems.size() != 0) {
            saveServiceRequestTimeStamp();
            generateScorecards(dataItems);
        } else {
            showErrorMessage();
        }
    }

    @Override
    protected void onSectionClicked(View v) {
        String interactionType = sectionContent.isExpanded()
                                ? "collapse"
                                : "expand";

        LiveScoreAnalytics.tapFixtures(sportType.toString(), interactionType);

        super.onSectionClicked(v);
    }

    @Override
    protected void onMatchClicked(String matchId, String matchLocation) {
        LiveScoreAnalytics.tapMatch(sportType.toString(), matchLocation, matchId);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        super.onFailure(call, t);
    }
}
