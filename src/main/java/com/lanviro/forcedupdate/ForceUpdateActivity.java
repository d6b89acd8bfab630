/*
 * Full-screen prompt asking the user to update the app. start opens it in a fresh task. onCreate
 * locks phones to portrait, records a view event, wires the install button and fills all text from
 * Remote Config. The button records a click event, opens the store listing and finishes. Back also
 * only finishes, and because the task was cleared there is no earlier app screen to return to.
 */
package com.lanviro.forcedupdate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.miritix.Layout;
import com.miritix.app.Activity;
import com.miritix.app.App;
import com.miritix.ui.Analytics;
import com.miritix.ui.DataBindingUtil;
import com.lanviro.firebase.RemoteConfig;
import com.lanviro.ui.core.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@Layout(name = "fragment_view_activity")
public class ForceUpdateActivity extends Activity {
    private Button installButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only non-tablets are forced to portrait; tablets keep whatever orientation they have.
        if (!App.isTablet()) {setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);}

        setContentView(R.layout.activity_force_update);

        Analytics.trackEvent("forced_update_viewed", new Analytics.AnalyticsBuilder()
            .addTrackingParam("forced_update_viewed_date", getDate().toLowerCase())
            .bundle());

        // installButton has to be assigned here, before updateUICopy runs, because updateUICopy
        // sets its title.
        installButton = (Button) findViewById(R.id.button_text);
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateApp();
            }
        });

        updateUICopy();
    }

    private void updateUICopy() {
        List<String> features = AppVersionManager.getInstance().getFeaturesList();

        TextView headline = (TextView) findViewById(R.id.headline);
        TextView callToAction = (TextView) findViewById(R.id.call_to_action);
        TextView featuresHeadline = (TextView) findViewById(R.id.features_headline);
        ViewGroup featuresListView =  (ViewGroup) findViewById(R.id.new_features_list);

        installButton.setText(RemoteConfig.getForceUpdateButtonTitle());

        headline.setText(RemoteConfig.getForceUpdateTitle());
        callToAction.setText(RemoteConfig.getForceUpdateSubTitle());
        featuresHeadline.setText(RemoteConfig.getForceUpdateFeaturesTitle());

        // Inflates the listing layout once for each feature string that AppVersionManager returns.
        DataBindingUtil.setEntries(featuresListView, features, R.layout.new_features_listing, 1);
    }

    private void updateApp() {
        Analytics.trackEvent("forced_update_clicked", new Analytics.AnalyticsBuilder()
                .addTrackingParam("forced_update_button_clicked_date", getDate().toLowerCase())
                .bundle());

        // The market-scheme URL needs an installed app that can handle it. When no such app
        // exists, the ActivityNotFoundException falls back to the Play Store web URL.
        try {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(getMarketStoreSchemaUrl())));
        } catch (ActivityNotFoundException unused) {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(getGooglePlayStoreUrl())));
        }

        finish();
    }

    public String getGooglePlayStoreUrl() {
        return App.string(R.string.app_play_store_url);
    }

    public String getMarketStoreSchemaUrl() {
        return App.string(R.string.app_market_store_schema_url);
    }

    /**
     * The pattern gives a two-digit day, an abbreviated month name in the default locale and a
     * four-digit year, joined by hyphens. Callers lower-case the result before sending it as an
     * analytics parameter.
     */
    public static String getDate() {
        Date dateobj = Calendar.getInstance().getTime();
        DateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        return df.format(dateobj);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back only finishes, so the prompt closes without sending the user to an earlier screen.
        finish();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ForceUpdateActivity.class);
        // NEW_TASK lets callers pass a context that is not an activity. Together with CLEAR_TASK
        // it empties the existing task, so this screen becomes the only entry in it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen name is set again on every resume, not only once in onCreate.
        Analytics.setScreenName(this, "forced_update");
    }
}
