package com.velnotor.livescoring.service;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

/**
 * Body of the live summary: the items of each requested sport, keyed by the lower-case sport
 * name, e.g. "football".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LiveScoringResponse<T> {

    /**
     * Null when the body has no "results". A sport is present only as a key of this map.
     */
    @JsonProperty("results")
    private Map<String, List<T>> results;

    public Map<String, List<T>> getResults() {
        return results;
    }
}
