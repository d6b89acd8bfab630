/*
 * Adds per-team goal scorers to the shared match details, an empty TeamEvent unless JSON sets
 * them.
 */
package model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FootballMatch extends BaseMatch {

    @JsonProperty("goalScorers")
    private TeamEvent<PlayerEvent> goalScorers = new TeamEvent<>();

    public TeamEvent<PlayerEvent> getGoalScorers() {
        return goalScorers;
    }
}
