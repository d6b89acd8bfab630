package tfr;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Whether a newer version of the app should be installed.
 */
public class UpgradeResponse {

    /**
     * Boxed, so it is null when the field is absent; check before unboxing.
     */
    @JsonProperty("shouldUpgrade")
    private Boolean shouldUpgrade;

    public Boolean shouldUpgrade() {
        return shouldUpgrade;
    }

    public void setShouldUpgrade(Boolean shouldUpgrade) {
        this.shouldUpgrade = shouldUpgrade;
    }
}
