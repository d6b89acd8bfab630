/*
 * Shows result scorecards for one sport from a single request, with no polling. initialise sets
 * the section title from a string resource. fetchData asks the service for results with this
 * section as callback. onResponse builds one result view per item, or shows an error when the list
 * is empty. Section taps are reported to analytics with the action the tap is about to perform.
 */
package com.velnotor.livescoring.ui.sportsection;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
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

import retrofit2.Callback;
import retrofit2.Response;

public class ResultsSportSection<T extends BaseScorecard> extends BaseSportSection<T> {
    private static final String TAG = LiveSportSection.class.getSimpleName();
    private TextView sectionTitle;

    public ResultsSportSection(Context context) {
        super(context);
    }

    public ResultsSportSection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResultsSportSection(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ResultsSportSection(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void initialise(SportContainer container, SportType sportType) {
        super.initialise(container, sportType);

        this.sportType = sportType;

        // Bailout if missing context
        if (getContext() == null) {
            // Without a context, the title is left unset.
            return;
        }

        // Setup views
        sectionTitle = (TextView) titleCt.findViewById(R.id.title);
        sectionTitleValue = getContext().getString(R.string.sport_section_header_results);
        sectionTitle.setText(sectionTitleValue);
    }

    @Override
    public void fetchData(SportType type, Callback callback) {
        super.fetchData(type, callback);
        LiveScoringServiceHandler.instance().getResultsForSport(type, this);
    }

    @Override
    public void generateScorecards(List<T> items) {
        super.generateScorecards(items);

        for (T item : items) {
            // Each item builds its own result view, inflated against scorecardHolder and wired to
            // scorecardListener.
            View view = item.generateResultScorecardView(LayoutInflater.from(getContext()), scorecardHolder, item, scorecardListener);
            hideDuplicateTournamentName(item, view);
            scorecardHolder.addView(view);
        }

        // Reset on refresh
        previousScorecard = null;
    }

    @Override
    public void onResponse(retrofit2.Call call, Response response) {
        super.onResponse(call, response);

        // The body is taken directly as the scorecard list; a null or empty body goes to the error
        // branch.
        dataItems = (List<T>) response.body();
        if (dataItems != null && dataItems.size() != 0) {
            // The request time is saved only when there is data to show.
            saveServiceRequestTimeStamp();
            generateScorecards(dataItems);
        } else {
            showErrorMessage();
        }
    }

    @Override
    public void onFailure(retrofit2.Call call, Throwable t) {
        // Only delegates to the base handler; unlike the live section, no retry is scheduled.
        super.onFailure(call, t);
    }

    @Override
    protected void onMatchClicked(String matchId, String matchTag) {
        LiveScoreAnalytics.tapMatch(sportType.toString(), matchTag, matchId);
    }

    @Override
    protected void onSectionClicked(View view) {
        // Read before super toggles the section, so an expanded section reports collapse and a
        // collapsed one reports expand.
        String action = sectionContent.isExpanded() ? "collapse" : "expand";
        LiveScoreAnalytics.tapResults(sportType.toString(), action);
        super.onSectionClicked(view);
    }


}
