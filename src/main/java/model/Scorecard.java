/*
 * Two-team scorecard that adds team names and score strings to BaseScorecard, is rebuilt from a
 * Parcel through CREATOR, and inflates scorecard_layout for live or result display. Both view
 * builders first use createView for the tournament, team names, tag and click listener, then fill
 * the score and status fields in their own way. The live view shows the score and the free-text
 * status. The result view parses matchStartDate to choose between the kick-off time and the score,
 * and to show the day.
 */
package model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.velnotor.livescoring.R;
import com.velnotor.livescoring.util.DateTimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Scorecard of a two-team match (football, rugby).
 */
public class Scorecard extends BaseScorecard {

    @JsonProperty("homeTeamName")
    private String homeTeamName;

    @JsonProperty("awayTeamName")
    private String awayTeamName;

    /**
     * Scores are null or empty until the match starts.
     */
    @JsonProperty("homeTeamScore")
    private String homeTeamScore;

    @JsonProperty("awayTeamScore")
    private String awayTeamScore;

    public Scorecard() {
    }

    /**
     * Fields are read after super(in) in the same order writeToParcel writes them after super, so
     * changing one side alone shifts every later value.
     */
    protected Scorecard(Parcel in) {
        super(in);
        homeTeamName = in.readString();
        awayTeamName = in.readString();
        homeTeamScore = in.readString();
        awayTeamScore = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(homeTeamName);
        dest.writeString(awayTeamName);
        dest.writeString(homeTeamScore);
        dest.writeString(awayTeamScore);
    }

    /**
     * Parcelable unmarshalling finds this static field and builds each Scorecard through the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<Scorecard> CREATOR = new Parcelable.Creator<Scorecard>() {
        @Override
        public Scorecard createFromParcel(Parcel in) {
            return new Scorecard(in);
        }

        @Override
        public Scorecard[] newArray(int size) {
            return new Scorecard[size];
        }
    };

    public String getHomeTeamName() {
        return homeTeamName;
    }

    public String getAwayTeamName() {
        return awayTeamName;
    }

    public String getHomeTeamScore() {
        return homeTeamScore;
    }

    public String getAwayTeamScore() {
        return awayTeamScore;
    }

    /**
     * Score in the middle, the match status (minute, "HT") below it.
     */
    @Override
    public View generateLiveScorecardView(LayoutInflater inflater, ViewGroup parent, BaseScorecard scorecard, View.OnClickListener listener) {
        View view = createView(inflater, parent, scorecard, listener);
        ((TextView) view.findViewById(R.id.scorecard_score)).setText(getScore());
        ((TextView) view.findViewById(R.id.scorecard_status)).setText(getMatchStatus());
        return view;
    }

    /**
     * Used for results and fixtures: a match not yet played shows its kick-off time in place of
     * the score; both show the day ("Today" or the date) below.
     */
    @Override
    public View generateResultScorecardView(LayoutInflater inflater, ViewGroup parent, BaseScorecard scorecard, View.OnClickListener listener) {
        View view = createView(inflater, parent, scorecard, listener);
        Context context = inflater.getContext();
        TextView score = (TextView) view.findViewById(R.id.scorecard_score);
        TextView status = (TextView) view.findViewById(R.id.scorecard_status);

        Date startDate = null;
        try {
            // The default-locale format must match the whole date pattern; text that does not
            // parse throws ParseException, and the raw string is shown as the status instead.
            startDate = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse(getMatchStartDate());
        } catch (ParseException e) {
            status.setText(getMatchStartDate());
        }

        // If either score is empty the kick-off time takes its place, so a start of "2016-05-14
        // 15:30" shows "15:30"; an unparsable date leaves the score empty.
        if (TextUtils.isEmpty(homeTeamScore) || TextUtils.isEmpty(awayTeamScore)) {
            score.setText(startDate != null
                    ? new SimpleDateFormat("HH:mm", Locale.getDefault()).format(startDate)
                    : "");
        } else {
            score.setText(getScore());
        }

        // The day text comes from DateTimeUtils comparing the start with the current time, and is
        // set only when parsing succeeded.
        if (startDate != null) {
            status.setText(DateTimeUtils.getDayStateForDate(startDate, new Date(), context));
        }
        return view;
    }

    /**
     * An empty or null score reads as "0", so home "2" and away null give "2 - 0", and a live
     * match without scores shows "0 - 0".
     */
    private String getScore() {
        return String.format("%s - %s", TextUtils.isEmpty(homeTeamScore) ? "0" : homeTeamScore,
                TextUtils.isEmpty(awayTeamScore) ? "0" : awayTeamScore);
    }

    private View createView(LayoutInflater inflater, ViewGroup parent, BaseScorecard scorecard, View.OnClickListener listener) {
        // attachToRoot is false, so the caller adds the view; the parent only supplies layout
        // parameters.
        View view = inflater.inflate(R.layout.scorecard_layout, parent, false);
        ((TextView) view.findViewById(R.id.scorecard_tournament_name)).setText(getTournamentName());
        ((TextView) view.findViewById(R.id.scorecard_home_team)).setText(homeTeamName);
        ((TextView) view.findViewById(R.id.scorecard_away_team)).setText(awayTeamName);

        // The tag is the scorecard argument, which may differ from this, so a shared listener can
        // read the match from the tapped view.
        view.setTag(scorecard);
        if (listener != null) {
            view.setOnClickListener(listener);
        }
        return view;
    }
}
