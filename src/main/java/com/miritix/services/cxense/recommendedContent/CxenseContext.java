/*
 * Builds the context sent with a Cxense widget request, turning the user's sign-in state, new-user
 * state and A/B test group into a list of key/value parameters.
 */
package com.miritix.services.cxense.recommendedContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Context of a Cxense widget request: the user's state goes as key/value parameters.
 */
public class CxenseContext
{
    private List<Parameter> parameters = new ArrayList<>();

    /**
     * Adds the three parameters in a fixed order, keeping each value as the given string, null
     * included.
     */
    public CxenseContext(String isSignedIn, String isNewUser, String siteAbTest) {
        parameters.add(new Parameter("isSignedIn", isSignedIn));
        parameters.add(new Parameter("isNewUser", isNewUser));
        parameters.add(new Parameter("siteAbTest", siteAbTest));
    }

    public List<Parameter> getParameters() {
        return parameters;
    }

    @Override
    public String toString()
    {
        // Gives a readable form of the parameters for logging.
        return "ClassPojo [parameters = "+parameters+"]";
    }

    /**
     * One key/value pair; both are set only in the constructor and have no setters.
     */
    public static class Parameter
    {
        private String key;
        private String value;

        public Parameter(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString()
        {
            return "ClassPojo [key = "+key+", value = "+value+"]";
        }
    }
}
