package model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One player's event in a match (a goal, a try, a card), at a match minute.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PlayerEvent {

    @JsonProperty("playerName")
    private String playerName;

    /**
     * 0 when absent. Unlike Comment's minutes, this can't hold added time such as "45+2'".
     */
    @JsonProperty("minute")
    private int minute;

    public String getPlayerName() {
        return playerName;
    }

    public int getMinute() {
        return minute;
    }
}
