/*
 * Jackson-bound commentary entry holding the minute label and the text as plain strings; unknown
 * JSON properties are ignored.
 */
package model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One line of match commentary.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Comment {

    /**
     * Shown as sent, e.g. "45+2'".
     */
    @JsonProperty("minutes")
    private String minutes;

    @JsonProperty("text")
    private String text;

    public String getMinutes() {
        return minutes;
    }

    public String getText() {
        return text;
    }
}
