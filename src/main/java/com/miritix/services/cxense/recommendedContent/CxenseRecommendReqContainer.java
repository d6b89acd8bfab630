/*
 * Builds the JSON request body for recommendation widget data.
 * generateCxenseRecommendationQueryString fills a container with a widget id, a CxenseContext made
 * from the sign-in, new-user and A/B values, and a CxenseUser whose CxenseIds carries the usi,
 * then serializes it with Jackson. The container's getters decide the top-level JSON keys, so
 * renaming getWidgetId, getContext or getUser changes the shape of the request.
 */
package com.miritix.services.cxense.recommendedContent;

import app.StringUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Cxense Rec service params
 */

public class CxenseRecommendReqContainer {

    public static final String TAG = "CxenseRecommendReqContainer";
    private String widgetId;
    private CxenseContext context;
    private CxenseUser user;

    public String getWidgetId() {
        return widgetId;
    }

    public void setWidgetId(String widgetId) {
        this.widgetId = widgetId;
    }

    public CxenseContext getContext() {
        return context;
    }

    public void setContext(CxenseContext context) {
        this.context = context;
    }

    public CxenseUser getUser() {
        return user;
    }

    public void setUser(CxenseUser user) {
        this.user = user;
    }

    /**
     * Returns "" both when usi or widgetId is empty and when serialization fails, so callers
     * cannot tell the two apart; otherwise it returns JSON text, not a URL query string.
     */
    public static String generateCxenseRecommendationQueryString(Boolean isSignedIn,
                                                                 String isNewUser,
                                                                 String siteAbTest,
                                                                 String usi,
                                                                 String widgetId) {

        if(StringUtils.isEmpty(usi) || StringUtils.isEmpty(widgetId)) return "";

        CxenseRecommendReqContainer recContainer = new CxenseRecommendReqContainer();
        // isSignedIn must be non-null, because toString turns it into "true" or "false" and a null
        // Boolean throws here.
        CxenseContext context = new CxenseContext(isSignedIn.toString(),isNewUser,siteAbTest);

        recContainer.setContext(context);
        recContainer.setWidgetId(widgetId);

        // The usi is nested two levels down, as user, then ids, then the usi value inside
        // CxenseIds.
        CxenseUser user = new CxenseUser();
        CxenseIds ids = new CxenseIds();
        ids.setUsi(usi);

        user.setIds(ids);
        recContainer.setUser(user);

        // generate a JSON request
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            // With widgetId "w1" and usi "u1", the output has the top-level keys widgetId, context
            // and user, and user holds an ids object that contains the usi.
            return objectMapper.writeValueAsString(recContainer);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        return "";
    }
}
