/*
 * Adds four per-team scorer kinds to the shared match details: tries, conversions, penalties and
 * drop goals. Each starts as an empty TeamEvent, so when the JSON omits a key its getter returns
 * an object whose team lists are null, not null itself, and the sorted getters turn those into
 * empty maps.
 */
package model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RugbyMatch extends BaseMatch {

    @JsonProperty("tryScorers")
    private TeamEvent<PlayerEvent> tryScorers = new TeamEvent<>();

    @JsonProperty("conversionScorers")
    private TeamEvent<PlayerEvent> conversionScorers = new TeamEvent<>();

    @JsonProperty("penaltyScorers")
    private TeamEvent<PlayerEvent> penaltyScorers = new TeamEvent<>();

    @JsonProperty("dropGoalScorers")
    private TeamEvent<PlayerEvent> dropGoalScorers = new TeamEvent<>();

    public TeamEvent<PlayerEvent> getTryScorers() {
        return tryScorers;
    }

    public TeamEvent<PlayerEvent> getConversionScorers() {
        return conversionScorers;
    }

    public TeamEvent<PlayerEvent> getPenaltyScorers() {
        return penaltyScorers;
    }

    public TeamEvent<PlayerEvent> getDropGoalScorers() {
        return dropGoalScorers;
    }
}
