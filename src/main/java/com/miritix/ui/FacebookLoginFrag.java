/*
 * Shows a Facebook login button with fixed read permissions. Once the Facebook session opens, it
 * fetches the user's Graph profile and hands the session, id and name to Rap.authenticate. A
 * UiLifecycleHelper is forwarded every lifecycle event, and its status callback routes session
 * changes into onSessionStateChange; onResume also replays sessions that are already opened or
 * closed. Success tracks a login event once, passes the user to the optional callback and
 * dismisses the fragment, while any failure shows an error state instead. The callback from
 * setCallback is cleared after its first result or error, so it fires at most once.
 */
package com.miritix.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.Callback;
import app.StringUtils;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.Ui;
import com.miritix.app.ActivityResultListener;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

@Layout(name = "facebook_login")
public class FacebookLoginFrag extends AsyncFeedbackFragment implements ActivityResultListener {
    @InjectView(name = "login")
    LoginButton loginButton;

    @InjectView
    View loginPanel;

    @InjectView
    TextView message;

    /**
     * Optional listener for the final outcome. It is set through setCallback and nulled after
     * onResult or onError, so a retry after a failure reports to nobody unless it is set again.
     */
    private Callback<Rap.RapUser> authCallback;
    private UiLifecycleHelper uiHelper;
    /**
     * Keeps the login analytics event to one per fragment instance, even if authentication
     * succeeds more than once.
     */
    private boolean didTrackLogin;

    /**
     * Read permissions handed to the login button in afterViewCreated.
     */
    private List<String> permissions = Arrays.asList(new String[]{"public_profile", "email", "user_birthday", "user_location"});

    // false once the fragment has been restored from saved state
    boolean newAttempt = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        printPackageHash();

        try {
            // callback is an instance field initialized at construction, so it is already non-null
            // here although it is declared further down.
            uiHelper = new UiLifecycleHelper(getActivity(), callback);
            uiHelper.onCreate(savedInstanceState);

            // A restored fragment treats a closed session as a failed login in
            // onSessionStateChange; a fresh one does not.
            if (savedInstanceState != null) {
                newAttempt = false;
            }

        } catch (Exception e) {
            App.log().error(this, e);
            Ui.toast("failed to connect to facebook");
        }
    }

    // logs the key hash of each signing certificate of the app
    private void printPackageHash() {

        try {
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(App.packageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // Each certificate gets its own digest, and the Base64 result goes to the debug
                // log; lookup or algorithm errors are only printed.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void afterViewCreated(View v) {
        super.afterViewCreated(v);

        // Starts with feedback hidden so only the login panel shows until a session opens.
        setState(AsyncFeedbackView.FeedbackState.Hidden);

        // Ties the button to this fragment so its login result arrives in onActivityResult, which
        // forwards it to the helper and the active session.
        loginButton.setFragment(this);
        loginButton.setReadPermissions(permissions);
        // These button callbacks only log; the login flow itself is driven by the helper's status
        // callback.
        loginButton.setSessionStatusCallback(new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                App.log().debug("FACEBOOK", "button status:%s %s %s", session, state, exception);
            }
        });
        loginButton.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
            @Override
            public void onUserInfoFetched(GraphUser user) {
                App.log().debug("FACEBOOK", "button user:%s", user);
            }
        });

        String custMsg = CmsApp.config().getCommentLoginMessage();

        // An empty configured message hides the text view; otherwise the message is rendered as
        // HTML.
        if (StringUtils.isEmpty(custMsg)) {
            message.setVisibility(View.GONE);
        } else {
            message.setText(Html.fromHtml(custMsg));
        }

        setCancelable(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            Analytics.setScreenName(getActivity(), "facebook_login");
        }
        // Replays a session that is already opened or closed, so a login completed before resume
        // is still handled; other states wait for the status callback.
        Session session = Session.getActiveSession();
        App.log().debug(this, "sess: %s", session);

        if (session != null &&
                (session.isOpened() || session.isClosed())) {
            onSessionStateChange(session, session.getState(), null);
        }

        uiHelper.onResume();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        App.log().debug(this, "onActivityResult requestCode:%s, resultCode:%s, data:%s", requestCode, resultCode, data);

        try {
            // Both the helper and the active session receive the result; any exception, including
            // one from a missing active session, is only printed.
            uiHelper.onActivityResult(requestCode, resultCode, data);
            Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();

        // Hands the analytics screen name back to Analytics.previousScreenName.
        if (getActivity() != null) {
            Analytics.setScreenName(getActivity(), Analytics.previousScreenName);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate relies only on the saved bundle being non-null, not on this value.
        outState.putBoolean("newAttempt", false);
        uiHelper.onSaveInstanceState(outState);
    }

    private final Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    private void onSessionStateChange(Session session,
                                      SessionState state,
                                      Exception ex) {

        App.log().debug(this, "onSessionStateChange sess:%s, state:%s, ex:%s", session, state, ex);

        // An opened session hides the panel and fetches the profile. A closed one counts as a
        // failure only when restored, so on a fresh start a closed session leaves the login panel
        // visible for another try.
        if (state.isOpened()) {
            loginPanel.setVisibility(View.GONE);
            App.log().info(this, "facebook login success");
            fetchProfile(session);

        } else if (state.isClosed() && newAttempt == false) {
            loginPanel.setVisibility(View.GONE);
            fail("failed to login to facebook");
        }

        if (ex != null) {
            ex.printStackTrace();
        }
    }

    public void fetchProfile(final Session session) {

        setState(AsyncFeedbackView.FeedbackState.Loading, null, "Fetching profile info..");

        Request.newMeRequest(session, new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser user, Response response) {

                // The profile is used only if this session is still the active one and a user came
                // back; a stale session or a null user falls through to the failure below.
                if (session == Session.getActiveSession()) {

                    if (user != null) {
                        doRapLogin(session, user);
                        return;
                    }

                }

                if (response != null && response.getError() != null) {
                    App.log().warn(FacebookLoginFrag.this, response.getError().getException());
                }

                fail("failed to fetch profile info");
            }
        }).executeAsync();
    }

    protected void doRapLogin(Session session, GraphUser user) {
        App.log().debug(this, "DO RAP LOGIN...");
        setState(AsyncFeedbackView.FeedbackState.Loading, null, "Signing in...");

        // The display name falls back to the Graph username when the full name is empty.
        String fbName = user.getName();

        if (StringUtils.isEmpty(fbName)) {
            fbName = user.getUsername();
        }

        App.log().debug(this, "Fb: %s %s %s %s", user.getId(), user.getName(), user.getUsername(), user.getLocation());

        Rap.authenticate(session, user.getId(), fbName, new Ui.Callback<Rap.RapUser>(getActivity()) {
            @Override
            public void success(Rap.RapUser user) {
                setState(AsyncFeedbackView.FeedbackState.Loading, null, "Login success");
                App.log().debug(this, "DO RAP LOGIN SUCCESS...");

                if (!didTrackLogin) {
                    Analytics.trackEvent("login", new Analytics.AnalyticsBuilder().addTrackingParam("sign_up_method", "facebook").bundle());
                    didTrackLogin = true;
                }

                // Reported once, then cleared so a later failure cannot also call onError.
                if (authCallback != null) {
                    authCallback.onResult(user);
                    authCallback = null;
                }

                // Allows state loss because this runs from an asynchronous callback that may
                // arrive after the activity has saved its state.
                FacebookLoginFrag.this.dismissAllowingStateLoss();
            }

            @Override
            public void failure(Throwable e) {
                FacebookLoginFrag.this.fail("Signing in to newsportal.example failed");
            }
        });
    }


    /**
     * Shows the message as the error state and keeps the fragment cancelable. It reports an
     * Exception carrying the message to the callback, at most once.
     */
    public void fail(String message) {
        App.log().info(this, "FAIL: " + message);

        setState(AsyncFeedbackView.FeedbackState.Error, null, message);
        setCancelable(true);

        if (authCallback != null) {
            authCallback.onError(new Exception(message));
            authCallback = null;
        }
    }

    /**
     * Returns this so the call can be chained after building the fragment.
     */
    public FacebookLoginFrag setCallback(Callback<Rap.RapUser> authCallback) {
        this.authCallback = authCallback;
        return this;
    }


    @Override
    public boolean showFeedbackAsOverlay() {
        return false;
    }


    public static class Builder extends Fragment.Builder<FacebookLoginFrag> {
        public Builder() {
            super();
        }

        public Builder(Bundle bundle) {
            super(bundle);
        }
    }
}
