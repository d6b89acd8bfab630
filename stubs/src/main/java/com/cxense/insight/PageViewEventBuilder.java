// Stand-in for the Cxense Insight SDK (not served by Maven Central): builds the parameters of a page view event.
package com.cxense.insight;

import java.util.HashMap;
import java.util.Map;

public class PageViewEventBuilder {

    private final Map<String, String> parameters = new HashMap<String, String>();

    public PageViewEventBuilder setLocation(String location) {
        parameters.put("loc", location);
        return this;
    }

    public PageViewEventBuilder setCustomParameter(String key, String value) {
        parameters.put("cp_" + key, value);
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(parameters);
    }
}
