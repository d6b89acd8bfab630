package model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Match details common to every sport: the current scorecard and the cards shown.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseMatch {

    /**
     * Null when the body has no scorecard.
     */
    @JsonProperty("scorecard")
    private Scorecard scorecard;

    /**
     * Starts empty, so a body without disciplines still gives a non-null value; its team lists may
     * still be null.
     */
    @JsonProperty("disciplines")
    private TeamEvent<PlayerEvent> disciplines = new TeamEvent<>();

    public Scorecard getScorecard() {
        return scorecard;
    }

    public TeamEvent<PlayerEvent> getDisciplines() {
        return disciplines;
    }
}
