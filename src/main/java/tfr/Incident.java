/*
 * Holds one traffic incident decoded by Jackson. Jackson fills the annotated private fields
 * directly from the JSON keys named in each annotation, and skips keys that have no matching field
 * instead of failing. The getters only read the fields, so a key absent from the input leaves its
 * getter returning null.
 */
package tfr;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One traffic incident as the traffic service returns it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Incident implements Serializable {
    @JsonProperty("type")
    private String _type;
    @JsonProperty("description")
    private String _description;
    @JsonProperty("direction")
    private String _direction;
    @JsonProperty("town")
    private String _town;
    @JsonProperty("severity")
    private String _severity;
    /**
     * Kept as the text that was received; nothing here parses it into a time.
     */
    @JsonProperty("lastUpdated")
    private String _lastUpdated;

    public String getType() {
        return _type;
    }

    public String getDescription() {
        return _description;
    }

    public String getDirection() {
        return _direction;
    }

    public String getTown() {
        return _town;
    }

    public String getSeverity() {
        return _severity;
    }

    public String getLastUpdated() {
        return _lastUpdated;
    }
}
