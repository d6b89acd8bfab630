package model;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velnotor.livescoring.ui.SportType;

/**
 * Fields every scorecard carries, whatever the sport. It travels to MatchDetailActivity as a
 * Parcelable extra and draws its own live and result views.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class BaseScorecard implements Parcelable {

    @JsonProperty("matchId")
    private String matchId;

    /**
     * Read through SportType's JsonCreator, so the service may send the name ("rugby") or the
     * number ("0").
     */
    @JsonProperty("sportType")
    private SportType sportType;

    @JsonProperty("tournamentName")
    private String tournamentName;

    /**
     * "yyyy-MM-dd HH:mm", the format DateTimeUtils.compareDateToCurrentDate parses.
     */
    @JsonProperty("matchStartDate")
    private String matchStartDate;

    @JsonProperty("matchLocation")
    private String matchLocation;

    /**
     * Free text such as "63'" or "HT", shown on live scorecards.
     */
    @JsonProperty("matchStatus")
    private String matchStatus;

    @JsonProperty("active")
    private boolean active;

    /**
     * Left for Jackson, which fills the fields itself.
     */
    public BaseScorecard() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Subclasses read their own fields after
     * this.
     */
    protected BaseScorecard(Parcel in) {
        matchId = in.readString();
        sportType = SportType.fromInt(in.readInt());
        tournamentName = in.readString();
        matchStartDate = in.readString();
        matchLocation = in.readString();
        matchStatus = in.readString();
        // Written as 1 or 0; any non-zero byte reads as true.
        active = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(matchId);
        // sportType must be set before parceling; it travels as its number and comes back through
        // SportType.fromInt.
        dest.writeInt(sportType.numericValue());
        dest.writeString(tournamentName);
        dest.writeString(matchStartDate);
        dest.writeString(matchLocation);
        dest.writeString(matchStatus);
        dest.writeByte((byte) (active ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried.
        return 0;
    }

    public String getMatchId() {
        return matchId;
    }

    /**
     * The numeric value of the sport, for SportType.fromInt.
     */
    public int getSportType() {
        // Needs sportType set, as parceling does.
        return sportType.numericValue();
    }

    public String getTournamentName() {
        return tournamentName;
    }

    public String getMatchStartDate() {
        return matchStartDate;
    }

    public String getMatchLocation() {
        return matchLocation;
    }

    public String getMatchStatus() {
        return matchStatus;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * The view is tagged with the scorecard and, when a listener is given, opens on a tap.
     */
    public abstract View generateLiveScorecardView(LayoutInflater inflater, ViewGroup parent, BaseScorecard scorecard, View.OnClickListener listener);

    /**
     * Same tagging and tap rule as the live view.
     */
    public abstract View generateResultScorecardView(LayoutInflater inflater, ViewGroup parent, BaseScorecard scorecard, View.OnClickListener listener);
}
