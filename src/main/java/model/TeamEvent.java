/*
 * Holds one kind of event for the home and away sides as Jackson binds them, and turns either list
 * into per-player minute text through sortByMinute. A list missing from the JSON stays null: the
 * raw getters then return null, while the sorted getters return an empty map.
 */
package model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One kind of event (goals, tries, cards) for both teams of a match.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TeamEvent<T extends PlayerEvent> {

    @JsonProperty("homeTeam")
    private List<T> homeTeam;

    @JsonProperty("awayTeam")
    private List<T> awayTeam;

    public List<T> getHomeTeam() {
        return homeTeam;
    }

    public List<T> getAwayTeam() {
        return awayTeam;
    }

    public Map<String, String> getHomeTeamSorted() {
        return sortByMinute(homeTeam);
    }

    public Map<String, String> getAwayTeamSorted() {
        return sortByMinute(awayTeam);
    }

    /**
     * Player name to that player's minutes, e.g. "23', 67'", players in the order of their first
     * event.
     */
    private Map<String, String> sortByMinute(List<T> events) {
        Map<String, String> sorted = new LinkedHashMap<>();
        if (events == null) {
            return sorted;
        }

        // Sorting a copy leaves the deserialized list in its order.
        List<T> byMinute = new ArrayList<>(events);
        Collections.sort(byMinute, new Comparator<T>() {
            @Override
            public int compare(T event, T event2) {
                // Collections.sort is stable, so events at the same minute keep their list order.
                return event.getMinute() - event2.getMinute();
            }
        });

        for (T event : byMinute) {
            String minute = event.getMinute() + "'";
            String minutes = sorted.get(event.getPlayerName());
            // Events for [Smith 67, Jones 12, Smith 23] give Jones "12'" then Smith "23', 67'".
            // Players are keyed by name alone, so two players with the same name share one entry.
            sorted.put(event.getPlayerName(), minutes == null ? minute : minutes + ", " + minute);
        }
        return sorted;
    }
}
