// Stand-in for the Outbrain SDK (not served by Maven Central). No Outbrain server is reachable, so a request is
// answered with no recommendations.
package com.outbrain.OBSDK;

import android.content.Context;

import com.outbrain.OBSDK.Entities.OBRecommendation;
import com.outbrain.OBSDK.Entities.OBRecommendationsResponse;
import com.outbrain.OBSDK.FetchRecommendations.OBRequest;
import com.outbrain.OBSDK.FetchRecommendations.RecommendationsListener;
import com.outbrain.OBSDK.Viewability.OBTextView;

import java.util.Collections;

public class Outbrain {

    private static final String ABOUT_URL = "https://www.outbrain.com/what-is/default/en-mobile";

    private static String partnerKey;
    private static boolean testMode;

    private Outbrain() {
    }

    public static void register(Context context, String appKey) throws OutbrainException {
        if (appKey == null || appKey.length() == 0) {
            throw new OutbrainException("Outbrain partner key is missing");
        }
        partnerKey = appKey;
    }

    public static void setTestMode(boolean testMode) {
        Outbrain.testMode = testMode;
    }

    public static void fetchRecommendations(OBRequest request, RecommendationsListener listener) {
        listener.onOutbrainRecommendationsSuccess(
                new OBRecommendationsResponse(Collections.<OBRecommendation>emptyList()));
    }

    public static void registerOBTextView(OBTextView textView, String widgetId, String url) {
    }

    public static String getOutbrainAboutURL(Context context) {
        return ABOUT_URL;
    }

    /**
     * The address to open for a recommendation: the SDK resolves it from the recommendation's tracked link.
     */
    public static String getUrl(OBRecommendation recommendation) {
        // Always null in this stub, whereas the SDK returns an address to open.
        return null;
    }
}
