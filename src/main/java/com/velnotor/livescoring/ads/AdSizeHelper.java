/*
 * Wraps an ad size string such as "300x250" read from JSON. It keeps the text for toString and a
 * parsed AdSize for the ad view, and falls back to a banner.
 */
package com.velnotor.livescoring.ads;

import com.miritix.app.App;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.google.android.gms.ads.AdSize;

public class AdSizeHelper {
    private AdSize adSize;
    private String adSizeString;

    @JsonCreator
    public AdSizeHelper(String stringSize) {
        adSizeString = stringSize;

        if (adSize == null && stringSize.contains("x")) {
            String[] size = stringSize.split("x");
            try {
                // "300x250" gives AdSize(300, 250). "300x" splits into one part and "abcx50" fails
                // to parse, and both exceptions are caught here.
                adSize = new AdSize(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
            } catch (Exception e) {
                App.log().warn(this, "failed to parse ad size %s, error: %s %s", stringSize, e.getClass().getSimpleName(), e.getMessage());
            }
        }

        // Also reached when the string has no x. toString still returns the original text.
        if (adSize == null) {
            App.log().warn(this, "failed to parse ad size %s, defaulting to banner", stringSize);
            adSize = AdSize.BANNER;
        }
    }

    @Override
    public String toString() {
        return adSizeString;
    }

    public AdSize toAdSize() {
        return adSize;
    }
}
