/*
 * Runs the sidebar-driven main screen. It shows a splash layout before the base setup, takes
 * sidebar items, routes and the initial route from the shared News24Config, and passes activity
 * results and permission results on to UgcApi. On create and on resume it checks for a forced
 * update and pins phones to portrait. Until the static News24Config.didInitialTracking flag is
 * set, it sends the first menu-selection analytics event. It may also offer a push-topics dialog.
 * The news24Config field is re-read in init, postConfigUpdate and getSidebarItems, so getRoutes
 * and getInitialRoute read the config that was fetched most recently.
 */
package com.lanviro.ui.core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;

import app.StringUtils;

import com.miritix.Layout;
import com.miritix.app.App;
import com.miritix.pushwoosh.DialogHelper;
import com.miritix.ui.Analytics;
import com.miritix.ui.Sidebar;
import com.miritix.ui.SidebarActivity;
import com.miritix.ui.nav.Route;
import com.lanviro.forcedupdate.AppVersionManager;
import com.lanviro.ugc.UgcApi;
import com.lanviro.ugc.UgcUploadProgressFrag;
import com.taldato.notifier.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.List;

@Layout(name = "activity_main")
public class MainActivity extends SidebarActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = "MainActivity";
    /**
     * Reassigned before super.init and super.postConfigUpdate run, so a getRoutes or
     * getInitialRoute call made from inside those base methods reads the current config.
     */
    private News24Config news24Config;


    @Override
    protected void beforeInit() {
        // Puts the splash layout on screen before the base class's own preparation runs.
        setContentView(R.layout.app_splash);
        super.beforeInit();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        news24Config = News24App.config();
        super.init(savedInstanceState);
        // A zero height together with a null divider removes the separators between the sidebar
        // list rows.
        getSidebar().getList().setDividerHeight(0);
        getSidebar().getList().setDivider(null);

        //Add the upload progress fragment.
        setFragment(R.id.ugcUploadProgress, new UgcUploadProgressFrag(), "ugc_upload_progress");
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the base onCreate, so the update screen can be started and this task closed
        // right away if an update is required.
        forceUpdate();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

        // Phones are locked to portrait, and tablets are left unpinned.
        if (!App.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * When AppVersionManager reports that an update is required, it starts the update screen from
     * the application context. It then finishes this activity and those below it with the same
     * affinity, so the user cannot go back to the main screen.
     */
    public void forceUpdate() {
        if (AppVersionManager.getInstance().shouldShowForceUpdate()) {
            AppVersionManager.getInstance().showForceUpdate(this.getApplicationContext());
            finishAffinity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Repeated here as well as in onCreate, so the portrait lock is applied again each time
        // the activity returns.
        if (!App.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The flag is static and is set only when a routable item exists. With no item, the home
        // screen name is set again on every resume until an item appears.
        if (!News24Config.didInitialTracking) {
            Analytics.setScreenName(this, "home");
            trackInitialMenuSelectionAnalytics(News24App.config().getRoutableItemTracking());
        }

        displayPushTopicsDialog();
    }

    /**
     * Sends one app_menu_brand event. Its item_brand is the lower-cased section of a SectionItem,
     * or an empty string for any other item type or an empty section; for example, a section item
     * with section "Sport" sends "sport".
     */
    private void trackInitialMenuSelectionAnalytics(Sidebar.Item item) {
        if (item == null) {
            return;
        }

        String itemBrand = "";

        if (item instanceof SectionItem) {
            itemBrand = ((SectionItem) item).getSection();
        }

        // Set before the event is built, so an event for a non-section item also counts as the
        // initial tracking.
        News24Config.didInitialTracking = true;
        Bundle args = new Analytics.AnalyticsBuilder()
                .addTrackingParam("item_brand", StringUtils.isNotEmpty(itemBrand) ? itemBrand.toLowerCase() : "")
                .bundle();
        Analytics.trackEvent("app_menu_brand", args);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // If the last selected sidebar item is a section, it is collapsed, so the sidebar reopens
        // with that group closed.
        collapseLastSelectedSideBarSection();
    }

    private void collapseLastSelectedSideBarSection() {
        if (getSidebar() != null) {
            Sidebar.Item item = getSidebar().getLastSelected();
            if (item instanceof SectionItem) {
                SectionItem sectionItem = (SectionItem) item;
                sectionItem.setExpanded(false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, goes to UgcApi after the base class has handled
        // it.
        UgcApi.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void postConfigUpdate() {
        news24Config = News24App.config();
        super.postConfigUpdate();
    }

    @Override
    public ArrayList<Sidebar.Item> getSidebarItems() {
        App.log().debug(TAG, "getSidebarItems");
        // Re-reading here also refreshes the field that getRoutes and getInitialRoute use.
        news24Config = News24App.config();
        return news24Config.getSideBarItems();
    }

    @Override
    public List<Route> getRoutes() {
        return news24Config.getRoutesList();
    }

    @Override
    public String getInitialRoute() {
        return news24Config.getInitialRoute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // As with activity results, every permission result is passed on to UgcApi after the base
        // handling.
        UgcApi.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private void displayPushTopicsDialog() {
        final Context context = App.instance();
        boolean unsubscribedFromTopics = SharedPrefUtils.getInstance().getBoolean(context, "aws.unsubscribed.push.");
        boolean dialogHasSeenTopicsDialog = SharedPrefUtils.getInstance().getBoolean(context, "user_seen_push_topics_dialog");
        boolean hasSuccessfulSync = SharedPrefUtils.getInstance().getBoolean(context, "notifier.prefs.successfulSync");

        // The dialog appears only when all three stored flags agree: the user is unsubscribed from
        // push topics, has not yet seen this dialog, and a notifier sync has succeeded.
        if (unsubscribedFromTopics && !dialogHasSeenTopicsDialog && hasSuccessfulSync) {

                DialogHelper.displayPushTopicsDialog(this, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // Both buttons record that the dialog was seen, so it is not offered again
                        // after either choice. This button also closes the drawers and opens the
                        // settings route.
                        SharedPrefUtils.getInstance().setBoolean(context, "user_seen_push_topics_dialog", true);
                        closeDrawers();
                        getNavigationController().navigateTo("settings");

                    }
                }, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        SharedPrefUtils.getInstance().setBoolean(context, "user_seen_push_topics_dialog", true);

                    }
                });

        }
    }
}
