package com.miritix.ui;

import app.StringUtils;

import com.facebook.Session;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.miritix.Ui;
import com.miritix.app.App;

/**
 * The reader's sign-in for commenting and uploads: a Facebook identity turned into an app user,
 * kept in the app's preferences until logout.
 */
public class Rap {

    private static final String PREF_USER = "rap.user";

    /**
     * Cached copy of the stored user; null means not read yet, or logged out.
     */
    private static RapUser user;

    public static boolean isLoggedIn() {
        return user() != null;
    }

    public static RapUser user() {
        if (user == null) {
            // Read from prefs lazily on the first call; logout stores an empty value, which leaves
            // the user null.
            String stored = App.prefs().get(PREF_USER, "");
            if (StringUtils.isNotEmpty(stored)) {
                user = App.deserialize(stored, RapUser.class);
            }
        }
        return user;
    }

    public static void logout() {
        // Memory, prefs and the Facebook session token are all cleared, so isLoggedIn turns false
        // and the next user() loads nothing.
        user = null;
        App.prefs().set(PREF_USER, "");
        Session session = Session.getActiveSession();
        if (session != null) {
            session.closeAndClearTokenInformation();
        }
    }

    /**
     * Signs the Facebook user in; the user keeps the Facebook id as app user id and the session's
     * access token as token.
     */
    public static void authenticate(Session session, String facebookUserId, String name, Ui.Callback<RapUser> callback) {
        try {
            RapUser u = new RapUser();
            u.rapUserId = facebookUserId;
            u.rapToken = session.getAccessToken();
            u.username = name;
            u.picUrl = "https://graph.facebook.com/" + facebookUserId + "/picture?type=square";
            // Saved before user is set and before the callback; if serializing throws, neither of
            // those happens and the callback gets onError.
            App.prefs().set(PREF_USER, App.serialize(u));
            user = u;
            callback.onResult(u);
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    public static class RapUser {
        @JsonProperty("rapUserId")
        String rapUserId;
        @JsonProperty("rapToken")
        String rapToken;
        @JsonProperty("username")
        String username;
        @JsonProperty("picUrl")
        String picUrl;

        public String getRapUserId() {
            return rapUserId;
        }

        public String getRapToken() {
            return rapToken;
        }

        public String getUsername() {
            return username;
        }

        public String getPicUrl() {
            return picUrl;
        }
    }
}
