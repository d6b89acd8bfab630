/*
 * Shows or hides the upgrade banner from state that every instance shares through two static
 * flags. The first checkForNewAppVersion call clears the check flag and starts the base class's
 * check. A later upgrade response only sets the shared visible flag, which each header applies on
 * its next call. Until setCheckForNewAppVersion(true) is called again, headers made later reuse
 * that result and do not check again.
 */
package com.lanviro.ui.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.miritix.app.App;
import com.miritix.ui.BaseUpgradeHeaderLayout;
import com.miritix.ui.CmsApp;

/**
 * The "new version available" header above the section pages. The version is checked once
 * until a section view is destroyed; a header that was shown stays shown till then.
 */
public class UpgradeHeader extends BaseUpgradeHeaderLayout {

    /**
     * Static, so one upgrade response counts for every header shown afterwards, not only the one
     * that asked.
     */
    private static boolean upgradeHeaderVisible = false;
    /**
     * True until the first check starts; it can only be set true again from outside, through
     * setCheckForNewAppVersion.
     */
    private static boolean checkForNewAppVersion = true;

    public UpgradeHeader(Context context) {
        super(context);
    }

    public UpgradeHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setUpgradeHeaderVisible(boolean visible) {
        upgradeHeaderVisible = visible;
    }

    public static void setCheckForNewAppVersion(boolean check) {
        checkForNewAppVersion = check;
    }

    @Override
    public void checkForNewAppVersion() {
        // Visibility is applied before the check, from whatever response came earlier.
        setVisibility(upgradeHeaderVisible ? View.VISIBLE : View.GONE);
        if (checkForNewAppVersion) {
            // Cleared before the base check starts, so a second header made in the meantime skips
            // the check.
            checkForNewAppVersion = false;
            super.checkForNewAppVersion();
        }
    }

    @Override
    public void onUpgradeResponse() {
        // Only records the result in the shared flag.
        upgradeHeaderVisible = true;
    }

    @Override
    public int getUpgradeHeaderLayout() {
        return R.layout.upgrade_header;
    }

    @Override
    public String getMarketStoreSchemaUrl() {
        // The market: link opens the store app; the https link below is the web page for the same
        // package.
        return "market://details?id=" + App.packageName();
    }

    @Override
    public String getGooglePlayStoreUrl() {
        return "https://play.google.com/store/apps/details?id=" + App.packageName();
    }

    @Override
    public String getUpdateHeaderTitleText() {
        return getContext().getString(R.string.upgrade_header_title);
    }

    @Override
    public String getUpdateHeaderSubTitleText() {
        return getContext().getString(R.string.upgrade_header_subtitle);
    }

    @Override
    public int getStoreButtonImage() {
        return R.drawable.ic_store;
    }

    @Override
    public String getBuildConfigVersionName() {
        return App.versionName();
    }

    @Override
    public String getCmsAppName() {
        return News24App.config().serviceUsername();
    }
}
