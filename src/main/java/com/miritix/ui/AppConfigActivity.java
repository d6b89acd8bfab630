/*
 * Developer settings screen. onCreate fills text views with the version, service URL and push
 * identifiers, then wires four buttons. Save stores the service URL chosen in the spinner under
 * PREFS_SVCURL_OVERRIDE, zeroes the lastSync pref, resets local config and closes. Reset does the
 * same with an empty override after a confirm dialog. Refresh config resets and re-fetches config
 * unless the version is a SNAPSHOT. Subclasses hook in through beforeReset and beforeSettingsSave,
 * which run before any pref is written, and the toasts ask for a restart for changes to take
 * effect.
 */
package com.miritix.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.miritix.InjectView;
import com.miritix.app.Activity;
import com.miritix.app.App;
import com.miritix.app.config.AppConfigManager;
import com.miritix.pushwoosh.PushWooshManager;
import com.pushwoosh.Pushwoosh;

import java.util.ArrayList;
import java.util.List;

/**
 * A basic app settings activity that shows version and push info and allows overriding the service url.
 * Developers should override this for your app.
 *
 **/
public class AppConfigActivity extends Activity {

    /**
     * The key is prefixed with the package name, and its value is the override URL itself, or an
     * empty string after Reset.
     */
    public static final String PREFS_SVCURL_OVERRIDE = App.packageName() + "SHARED_PREFS_SVCURL_OVERRIDE";

    /**
     * These labels are handed to beforeSettingsSave, and getEnvironment picks one of them from the
     * selected URL.
     */
    protected static final String ENVIRONMENT_PROD = "PROD";
    protected static final String ENVIRONMENT_STAGING = "STAGING";
    protected static final String ENVIRONMENT_DEV = "DEV";
    protected static final String ENVIRONMENT_QA = "QA";
    protected static final String ENVIRONMENT_PP = "PP";

    @InjectView Button btnCancel;
    @InjectView Button btnSave;
    @InjectView Button btnReset;
    @InjectView Button btnResetConfig;
    @InjectView TextView txtAppVersion;
    @InjectView TextView txtAppCode;
    @InjectView TextView txtSvcUrl;
    @InjectView TextView txtPlatformID;
    @InjectView TextView txtPushToken;
    @InjectView TextView txtappid;
    @InjectView TextView txthwid;
    @InjectView TextView txtSenderId;
    @InjectView Spinner spinner;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);

        setContentView(R.layout.appconfig_activity);

        // Only phones are locked, and only when the lock_smartphones_to_portrait resource is true;
        // tablets keep any orientation.
        if (!App.isTablet() && getResources().getBoolean(R.bool.lock_smartphones_to_portrait)) {
            this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        setTitle("Configure app settings");

        //mainAppInfo
        txtAppVersion.setText(App.versionName());
        // versionCode is an int, and TextView.setText(int) would treat it as a string resource id,
        // so it is turned into text first.
        txtAppCode.setText(String.valueOf(App.versionCode()));

        //svc-url
        txtSvcUrl.setText(CmsApp.config().svcUrl());


        //pushWooshStuff
        txtPlatformID.setText(PushWooshManager.getPlatformId());
        txtPushToken.setText(PushWooshManager.getPushToken());

        txtappid.setText(Pushwoosh.getInstance().getAppId());
        txthwid.setText(Pushwoosh.getInstance().getHwid());
        txtSenderId.setText(Pushwoosh.getInstance().getSenderId());
        // Replaces the PushWooshManager token shown just above, so the field ends up showing the
        // token that Pushwoosh.getInstance() reports.
        txtPushToken.setText(Pushwoosh.getInstance().getPushToken());

        //cancel
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Closes the screen without writing any pref.
                finish();
            }
        });

        //reset all
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                // The reset happens only in the Confirm handler, and Cancel just dismisses the
                // dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(AppConfigActivity.this);
                builder.setMessage("Confirm reset?")
                    .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            // Runs before any pref is cleared, so an override still sees the old
                            // URL override and config.
                            beforeReset();
                            // reset all config values
                            App.prefs().set(PREFS_SVCURL_OVERRIDE, "");
                            // Stored as a long 0, the same type that Save writes.
                            App.prefs().set("pushmanager.prefs.lastSync", 0L);
                            // Local config is reset after the prefs are written, and then finish
                            // closes the screen without restarting the app.
                            AppConfigManager.resetLocalConfig();
                            finish();

                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss(); // User cancelled the dialog
                        }
                    });
                // Create the AlertDialog object and show it
                builder.create().show();
            }

        });





        //refresh config
        btnResetConfig.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

               // contains matches SNAPSHOT anywhere in the version name, for example
               // "2.1-SNAPSHOT", and in that case nothing is reset or fetched.
               if(App.instance().versionName().contains("SNAPSHOT")){
                   Toast.makeText(getApplicationContext(),"Can't update config, App in SNAPSHOT mode",Toast.LENGTH_SHORT).show();
               }else{

                   AppConfigManager.resetLocalConfig();
                   // Local config is cleared first, then updateIfRequired is given the config
                   // service URL, app name, version, config class and the App instance.
                   AppConfigManager.updateIfRequired(App.instance().configSvcUrl(),App.instance().appName(),App.instance().versionName(),App.instance().getConfigClass(),App.instance());
                   Toast.makeText(getApplicationContext(),"Config update complete, restart app",Toast.LENGTH_SHORT).show();
               }

            }
        });




        //save settings
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Position 0 is the placeholder entry, so only a real URL choice passes, and the
                // null check covers the injected spinner.
                if (spinner != null && spinner.getSelectedItemPosition() > 0) {
                    // The hook gets the environment label, for example DEV for mirinoBetaUrl,
                    // before the toast and the pref writes.
                    beforeSettingsSave(getEnvironment(spinner.getSelectedItem().toString()));

                    Toast.makeText(getApplicationContext(), "Updated Environment to:" + spinner.getSelectedItem().toString() + "\n\nPlease force close and restart the app for this change to take effect!", Toast.LENGTH_LONG).show();

                    // The raw URL text is stored, not the label, so the saved value matches the
                    // string resources exactly.
                    App.prefs().set(PREFS_SVCURL_OVERRIDE, spinner.getSelectedItem().toString());
                    App.prefs().set("pushmanager.prefs.lastSync", 0L);
                    AppConfigManager.resetLocalConfig();
                    finish();

                } else {
                    Toast.makeText(getApplicationContext(), "Please select an environment first", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Index 0 must stay the placeholder because Save rejects position 0, and each other entry
        // is a URL resource that getEnvironment matches by exact text.
        List<String> list = new ArrayList<String>();
        list.add("-- Select Override --");
        list.add(getResources().getString(R.string.mirinoBetaUrl));
        list.add(getResources().getString(R.string.mirinoStagingUrl));
        list.add(getResources().getString(R.string.mirinoLiveUrl));
        list.add(getResources().getString(R.string.mirinoQAUrl));
        list.add(getResources().getString(R.string.mirinoPPUrl));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, list);
        spinner.setAdapter(dataAdapter);

        // The listener does nothing, and the selection is read only when Save is pressed.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {}
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

    }

    @Override protected void onResume() {
        super.onResume();
        // Same phone-only portrait check as in onCreate, repeated on every resume.
        if (!App.isTablet() && getResources().getBoolean(R.bool.lock_smartphones_to_portrait)) {
            this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Return the environment that the url maps to
     *
     */
    private String getEnvironment(String svcUrl) {
        // Checks are exact string matches in the order PP, QA, beta, staging, so if two resources
        // held equal text the earlier check wins; any other value, including mirinoLiveUrl, yields
        // PROD.
        if (svcUrl.equals(getResources().getString(R.string.mirinoPPUrl))) {
            return ENVIRONMENT_PP;
        }

        if (svcUrl.equals(getResources().getString(R.string.mirinoQAUrl))) {
            return ENVIRONMENT_QA;
        }

        if (svcUrl.equals(getResources().getString(R.string.mirinoBetaUrl))) {
            return ENVIRONMENT_DEV;
        }

        if (svcUrl.equals(getResources().getString(R.string.mirinoStagingUrl))) {
            return ENVIRONMENT_STAGING;
        }

        return ENVIRONMENT_PROD;
    }

    /**
     * Do some additional work before resetting the settings
     */
    protected void beforeReset() {

    }

    /**
     * Do some additional work before saving the settings. The String value passed to this method is
     * the user's selected environment
     */
    protected void beforeSettingsSave(String environment) {

    }

    /**
     * Starts this screen with a plain explicit intent that carries no extras.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, AppConfigActivity.class));
    }
}
