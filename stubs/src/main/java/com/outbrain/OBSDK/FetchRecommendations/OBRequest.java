// Stand-in for the Outbrain SDK (not served by Maven Central): a request for the recommendations of one widget
// on one article URL.
package com.outbrain.OBSDK.FetchRecommendations;

public class OBRequest {

    private final String url;
    private final String widgetId;

    public OBRequest(String url, String widgetId) {
        this.url = url;
        this.widgetId = widgetId;
    }
}
