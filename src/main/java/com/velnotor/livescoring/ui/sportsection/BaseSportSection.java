/*
 * Shared behaviour for a collapsible match section: a tappable title bar over an expandable area
 * that shows a spinner, an error box, a no-matches message or a column of scorecard views. Tapping
 * the title expands the area. After a one-second delay it announces the expansion over EventBus,
 * so other expanded non-live sections collapse, then either asks the subclass to fetch data or
 * redraws cached items, depending on a five-minute timestamp kept in shared preferences.
 * Subclasses start the request in fetchData, receive the result as the Retrofit callback in
 * onResponse, and add card views after calling generateScorecards.
 */
package com.velnotor.livescoring.ui.sportsection;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnotor.livescoring.R;
import com.velnotor.livescoring.ui.MatchDetailActivity;
import com.velnotor.livescoring.ui.SportContainer;
import com.velnotor.livescoring.ui.SportSectionExpandMessageEvent;
import com.velnotor.livescoring.ui.SportType;
import com.velnotor.livescoring.util.DateTimeUtils;
import com.velnotor.livescoring.util.SharedPrefUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import model.BaseScorecard;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A class containing common logic used by the LiveSportSection, ResultsSportSection and FixturesSportSection classes
 */
public abstract class BaseSportSection<T extends BaseScorecard> extends RelativeLayout implements SportSection, Callback<T> {

    private static final String TAG = "BaseSportSection";
    /**
     * 300,000 ms. Data whose saved request time is newer than this is treated as fresh.
     */
    private static final long CACHE_TIME = 5 * 60 * 1000; // 5 minutes x 60 seconds x 1000 miliseconds

    protected RelativeLayout sectionCt;
    protected RelativeLayout titleCt;
    protected ExpandableLayout sectionContent;
    private TextView sectionTitle;
    private ImageView dropDownIcon;

    protected LinearLayout scorecardHolder;
    protected View noLiveMatchesMessage;
    protected View errorMessageContainer;
    protected TextView errorMessage;
    protected ProgressBar progressBar;

    protected SportType sportType;
    protected String sectionTitleValue;
    /**
     * Last loaded items for this section, reused on re-expansion while the cache time has not
     * passed. generateScorecards sorts this list in place.
     */
    protected List<T> dataItems = new ArrayList<>();

    /**
     * The card drawn just before the current one during a render pass. Subclasses reset it to null
     * when a pass ends.
     */
    protected BaseScorecard previousScorecard = null;

    /**
     * Shared click handler for scorecard views. It expects each view's tag to hold that view's
     * BaseScorecard.
     */
    protected View.OnClickListener scorecardListener;

    public BaseSportSection(Context context) {
        super(context);
    }

    public BaseSportSection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseSportSection(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public BaseSportSection(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void initialise(SportContainer sportContainer, SportType sportType) {

        Context context = getContext();
        this.sportType = sportType;

        if (context == null) {
            return;
        }

        View sectionView = LayoutInflater
                .from(context)
                .inflate(R.layout.expandable_sport_section, this, false);

        sectionCt = (RelativeLayout) sectionView;
        sectionContent = (ExpandableLayout) sectionView.findViewById(R.id.sport_section_item_ct);
        titleCt = (RelativeLayout) sectionCt.findViewById(R.id.title_ct);
        sectionTitle = (TextView) titleCt.findViewById(R.id.title);
        scorecardHolder = (LinearLayout) sectionView.findViewById(R.id.scorecard_holder);
        dropDownIcon = (ImageView) sectionView.findViewById(R.id.drop_down_icon);
        progressBar = (ProgressBar) sectionView.findViewById(R.id.progress_bar);
        errorMessage = (TextView) sectionView.findViewById(R.id.error_message);
        errorMessageContainer = sectionView.findViewById(R.id.error_message_container);
        noLiveMatchesMessage = sectionView.findViewById(R.id.no_live_matches_message);

        scorecardListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(BaseSportSection.this.getContext(), MatchDetailActivity.class);

                // analytics are logged by the concrete implementation of onMatchClicked
                try {
                    // A missing or wrong tag, or any exception from the hook or the activity
                    // start, is caught and logged, and no detail screen opens. The analytics hook
                    // runs before the activity starts, and the scorecard travels under the extra
                    // key "scorecard".
                    BaseScorecard scorecard = (BaseScorecard) v.getTag();
                    String matchId = scorecard.getMatchId();
                    String matchLocation = scorecard.getMatchLocation();

                    onMatchClicked(matchId, matchLocation);

                    intent.putExtra("scorecard", (BaseScorecard) v.getTag());
                    v.getContext().startActivity(intent);
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage());
                }
            }
        };

        titleCt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSectionClicked(v);
            }
        });

        sectionContent.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
            @Override
            public void onExpansionUpdate(float expansionFraction) {
                // Fires once the area has fully collapsed, so the spinner is already showing when
                // the area next opens.
                if (expansionFraction == 0.0f) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });

        addView(sectionCt);
    }

    /**
     * Toggles the section. Collapsing also clears the card views and restores the closed header
     * colours. Expanding sets the expanded colours, opens the area and shows the spinner at once,
     * while the data work waits for the delayed task below.
     */
    protected void onSectionClicked(View v) {

        // button clicked
        if (sectionContent != null) {
            if (sectionContent.isExpanded()) {
                animateDropDownArrow(false);

                sectionContent.collapse();
                removeCardViews();

                sectionCt.setBackgroundResource(R.color.sport_section_header_background_closed);
                sectionTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.sport_section_header_text_closed));

            } else {
                animateDropDownArrow(true);

                sectionCt.setBackgroundResource(R.color.sport_section_header_background_expanded);
                sectionTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.sport_section_header_text_expanded));

                sectionContent.expand();
                showLoading();

                // After 1000 ms the task posts this section's key so other expanded sections can
                // collapse. It fetches if the saved timestamp is at least five minutes old or no
                // items are held; otherwise it hides the spinner and redraws dataItems.
                sectionCt.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // The key is the sport's display text followed by the section title. The
                        // same key stores the request timestamp.
                        String sportTypeSectionKey = sportType + sectionTitleValue;

                        EventBus.getDefault().post(new SportSectionExpandMessageEvent(sportTypeSectionKey));

                        long timeStampInMillis = SharedPrefUtils.get(getContext(), sportTypeSectionKey);

                        if (shouldRequestNewData(timeStampInMillis)) {
                            Log.d(TAG, "Cache expired - fetching new data");
                            fetchData(sportType, BaseSportSection.this);
                        } else {
                            if (dataItems == null || dataItems.size() == 0) {
                                fetchData(sportType, BaseSportSection.this);
                            } else {
                                progressBar.setVisibility(GONE);
                                generateScorecards(dataItems);
                            }
                        }
                    }
                }, 1000);
            }
        }
    }

    /**
     * True once the saved time plus 300,000 ms is at or before now. Example: with a time saved at
     * 1,000,000, now at 1,299,999 gives false and now at 1,300,000 gives true. The toMillis call
     * leaves the value unchanged.
     */
    private boolean shouldRequestNewData(long timeStampInMillis) {
        return (timeStampInMillis + TimeUnit.MILLISECONDS.toMillis(CACHE_TIME) <= DateTimeUtils.getCurrentDateInMillis());
    }

    /**
     * Shows the collapse icon when expanded and the expand icon otherwise.
     */
    private void animateDropDownArrow(boolean isExpanded) {

        Drawable dropDownIcon;

        if (isExpanded) {
            dropDownIcon = ContextCompat.getDrawable(getContext(), R.mipmap.ic_results_fixtures_collapse);
        } else {
            dropDownIcon = ContextCompat.getDrawable(getContext(), R.mipmap.ic_results_fixtures_expand);
        }

        this.dropDownIcon.setImageDrawable(dropDownIcon);
    }

    /**
     * Clears old cards, switches to the card view, and sorts the list in place by tournament name.
     * Cards from the same tournament are ordered by DateTimeUtils.compareDateToCurrentDate, with
     * the second card's start date passed first. This method adds no views itself: subclasses call
     * it, then add one view per item in sorted order, which keeps each tournament's cards
     * together.
     */
    public void generateScorecards(List<T> scorecards) {

        removeCardViews();
        showCards();

        Collections.sort(scorecards, new Comparator<T>() {
            @Override
            public int compare(T MatchScorecard, T MatchScorecard2) {
                int result = MatchScorecard.getTournamentName().compareTo(MatchScorecard2.getTournamentName());

                if (result == 0) { //same tournament
                    return com.velnotor.livescoring.util.DateTimeUtils.compareDateToCurrentDate(MatchScorecard2.getMatchStartDate(), MatchScorecard.getMatchStartDate());
                }

                return result;
            }
        });

        scorecardHolder.setVisibility(VISIBLE);
    }

    /**
     * Hides the tournament label when the card drawn just before has the same tournament name;
     * this works because the list is sorted by tournament. It always records this card as the
     * previous one, so callers reset previousScorecard to null after each pass. Otherwise the
     * first card of the next pass would be compared with a stale card.
     */
    protected void hideDuplicateTournamentName(BaseScorecard scorecard, View dataScorecardView) {

        if (scorecard.getTournamentName() != null && previousScorecard != null) {
            if (previousScorecard.getTournamentName().equals(scorecard.getTournamentName())) {
                dataScorecardView.findViewById(R.id.scorecard_tournament_name).setVisibility(GONE);
            }
        }

        previousScorecard = scorecard;
    }

    public void removeCardViews() {
        if (scorecardHolder != null) {
            scorecardHolder.removeAllViews();
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with registration on attach, so only attached sections receive expand events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    /**
     * The base step only shows the spinner. Subclasses call it and then start their request with
     * this section as the callback.
     */
    @Override
    public void fetchData(SportType sportType, Callback callback) {
        showLoading();
    }

    /**
     * On a network or parsing failure, the error is logged and the default no-data message is
     * shown.
     */
    @Override
    public void onFailure(Call call, Throwable t) {
        Log.d(TAG, t.toString());
        showErrorMessage();
    }

    /**
     * Empty hook that subclasses may use when the parent container is shown or hidden.
     */
    @Override
    public void notifyVisibilityChange(boolean isVisible) {
    }

    /**
     * showCards and showLoading set all five status views. showErrorMessage hides the spinner and
     * cards and shows the error text and its container.
     */
    protected void showCards() {
        progressBar.setVisibility(GONE);
        errorMessage.setVisibility(GONE);
        noLiveMatchesMessage.setVisibility(GONE);
        errorMessageContainer.setVisibility(GONE);
        scorecardHolder.setVisibility(VISIBLE);
    }

    protected void showLoading() {
        progressBar.setVisibility(VISIBLE);
        errorMessage.setVisibility(GONE);
        noLiveMatchesMessage.setVisibility(GONE);
        errorMessageContainer.setVisibility(GONE);
        scorecardHolder.setVisibility(GONE);
    }

    protected void showErrorMessage() {
        String currentErrorMessage = this.getResources().getString(R.string.match_no_data);
        showErrorMessage(currentErrorMessage);
    }

    protected void showErrorMessage(String errorMessageText) {
        progressBar.setVisibility(GONE);
        scorecardHolder.setVisibility(GONE);
        errorMessage.setVisibility(VISIBLE);
        errorMessage.setText(errorMessageText);
        errorMessageContainer.setVisibility(VISIBLE);
    }

    /**
     * Saves the current time under the same sport-plus-title key that onSectionClicked reads,
     * which restarts the five-minute window.
     */
    protected void saveServiceRequestTimeStamp() {

        Log.d(TAG, "Saving Request Timestamp for : " + sportType + " " + sectionTitleValue);

        SharedPrefUtils.save(getContext(), sportType + sectionTitleValue, DateTimeUtils.getCurrentDateInMillis());
    }

    /**
     * Only an expanded section that is not a LiveSportSection reacts, and only to a non-null key
     * different from its own; it then collapses and restores the closed header colours. A
     * section's own event matches its key and leaves it open, and live sections are never
     * collapsed this way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SportSectionExpandMessageEvent sportSectionExpandMessageEvent) {

        //Hide the current section if the current section is expanded and its a results or fixtures section
        if (sectionContent.isExpanded()) {

            if (!(this instanceof LiveSportSection)) {

                if (sportSectionExpandMessageEvent.getSectionType() == null) {
                    return;
                }

                if (!sportSectionExpandMessageEvent.getSectionType().equals(sportType + sectionTitleValue)) {
                    Log.d(TAG, "Hiding " + sportType + " " + sectionTitleValue);
                    sectionContent.collapse();
                    animateDropDownArrow(false);
                    sectionCt.setBackgroundResource(R.color.sport_section_header_background_closed);
                    sectionTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.sport_section_header_text_closed));
                }
            }
        }
    }

    /**
     * Empty hooks for subclasses: the response handler, and the per-match analytics call made
     * before the detail screen opens.
     */
    @Override
    public void onResponse(Call call, Response response) {
    }

    protected void onMatchClicked(String matchId, String matchLocation) {
    }

}
