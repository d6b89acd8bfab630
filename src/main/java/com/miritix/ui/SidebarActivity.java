/*
 * Base activity that wraps route-based navigation in a toolbar and a navigation drawer holding a
 * sidebar. Subclasses supply the sidebar items, the routes and the initial route. init registers
 * those routes, fills the sidebar, makes itself the selection listener and adds an interceptor
 * that re-syncs the logout entry before each navigation. Login state decides whether a logout item
 * sits in the sidebar's data source, and selecting it logs out. onStart navigates to the default
 * route unless the start follows onRestart or the last route can be resumed from the bundle kept
 * by init.
 */
package com.miritix.ui;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import app.StringUtils;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.ui.nav.NavigationActivity;
import com.miritix.ui.nav.NavigationController;
import com.miritix.ui.nav.Route;
import com.miritix.ui.nav.RouteInterceptor;
import com.miritix.ui.settings.TrackableSidebarItem;

import java.util.ArrayList;
import java.util.List;

@Layout(name = "activity_sidebar")
public abstract class SidebarActivity extends NavigationActivity implements Sidebar.OnItemSelectListener {

    /**
     * Sidebar item id that onItemSelect treats as a logout action and that checkLoginState adds or
     * removes.
     */
    public static final String ITEM_LOGOUT = "logout";

    private Toolbar toolbar;
    /**
     * setupActionbar overwrites this with the launcher icon, so a value set before setup is lost.
     */
    private int actionbarIcon;
    @InjectView(name = "sidebar")
    private Sidebar sidebar;
    @InjectView(name = "drawer_layout")
    protected DrawerLayout layout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Bundle passed to init, kept for onStart's tryResumeLastRoute and cleared once resuming
     * fails.
     */
    private Bundle sstate;
    /**
     * Set by onRestart and reset at the end of onStart, so coming back from the stopped state
     * keeps the current screen instead of navigating again.
     */
    boolean restart = false;

    public Toolbar getToolbar() {
        return toolbar;
    }

    public int getActionbarIcon() {
        return actionbarIcon;
    }

    public void setActionbarIcon(int actionbarIcon) {
        this.actionbarIcon = actionbarIcon;
        if (toolbar != null)
            toolbar.setLogo(actionbarIcon);
    }

    public Sidebar getSidebar() {
        return sidebar;
    }

    public ActionBarDrawerToggle getDrawerToggle() {
        return drawerToggle;
    }

    @Override
    protected void postConfigUpdate() {
        // Re-reads routes and items from the subclass so a config change is reflected before the
        // base hook runs.
        updateRoutes();
        refreshSidebar();
        super.postConfigUpdate();
    }

    private void refreshSidebar() {
        // Rebuilds the items from getSidebarItems, then tells the adapter to redraw.
        sidebar.update(getSidebarItems());
        sidebar.getAdapter().fireChanged();
    }

    private void updateRoutes() {
        getNavigationController().updateRoutes(getRoutes());
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void init(final Bundle sstate) {
        this.sstate = sstate;
        // The toolbar is still null here because setupActionbar has not run, so only the activity
        // title is cleared.
        setTitle("");
        super.init(sstate);

        setupActionbar();

        // Routes are registered only after the toolbar and drawer are set up.
        getNavigationController().addRoutes(getRoutes());

        sidebar.update(getSidebarItems());
        sidebar.setOnSelectListener(this);
        // The interceptor always returns false after calling checkLoginState, so the logout entry
        // is synced before each route change.
        getNavigationController().getInterceptors().add(
                new RouteInterceptor() {

                    public boolean intercept(NavigationController controller,
                            String routeAlias, Bundle bundle) {
                        checkLoginState();
                        return false;
                    }
                });
    }

    @Override
    public void setTitle(CharSequence title) {
        if (toolbar != null)
            toolbar.setTitle(title);
        super.setTitle(title);
    }

    protected void setupActionbar() {
        toolbar = (Toolbar) findViewById(R.id.action_bar);
        toolbar.setTitle("");
        actionbarIcon = R.drawable.ic_launcher;
        toolbar.setLogo(actionbarIcon);
        layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        layout.setStatusBarBackgroundColor(Color.WHITE);
        // createToggle reads layout and toolbar, so both must be assigned before this call.
        drawerToggle = createToggle();
        layout.setDrawerListener(drawerToggle);
        layout.addDrawerListener(new DrawerLayout.DrawerListener() {

            public void onDrawerStateChanged(int newState) {}

            public void onDrawerSlide(@NonNull View drawerView,
                    float slideOffset) {}

            public void onDrawerOpened(@NonNull View drawerView) {
                // Fires each time the drawer finishes opening.
                Analytics.trackEvent("app_menu_open", null);
            }

            public void onDrawerClosed(@NonNull View drawerView) {}
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * Adds a logout item when logged in and none exists, and removes it when logged out. Repeated
     * calls add no duplicate.
     */
    public void checkLoginState() {
        App.log().debug(this, "checklogingstate %s", isLoggedIn());
        Sidebar.SimpleItem item = (Sidebar.SimpleItem) getSidebar().getItem(ITEM_LOGOUT);
        if (isLoggedIn()) {
            if (getSidebar().getItem(ITEM_LOGOUT) == null) {
                Sidebar.SimpleItem logoutItem = new Sidebar.SimpleItem();
                logoutItem.setText("Logout");
                logoutItem.setId(ITEM_LOGOUT);
                logoutItem.setIcon("drawable://ic_menu_facebook");
                getSidebar().getAdapter().getDataSource().add(logoutItem);
            }
        } else {
            if (item != null) {
                getSidebar().getAdapter().getDataSource().remove(item);
            }
        }
    }

    public boolean isLoggedIn() {
        return Rap.isLoggedIn();
    }

    /**
     * Logs out first so checkLoginState sees the logged-out state and drops the logout item.
     */
    public void logout() {
        Rap.logout();
        checkLoginState();
        closeDrawers();
        Ui.toast("You have been logged out");
    }

    public abstract ArrayList<Sidebar.Item> getSidebarItems();

    public abstract List<Route> getRoutes();

    @Override
    public void onItemSelect(Sidebar.Item item) {
        // Only non-selectable items trigger actions and a drawer close. The logout id is checked
        // before the routable type, so a routable item with that id logs out instead of
        // navigating.
        if (!item.isSelectable()) {
            if (item.getId() != null && item.getId().equals(ITEM_LOGOUT)) {
                logout();
            } else if (item instanceof Sidebar.RoutableItem) {
                Sidebar.RoutableItem ritem = (Sidebar.RoutableItem) item;
                App.log().debug(this, "side_bar click: %s", ritem.getRoute());
                if (StringUtils.isNotEmpty(ritem.getRoute())) {
                    getNavigationController().navigateTo(ritem.getRoute(),
                            ritem.getData());
                }
            }
            // Closes the drawer 100 ms after the action has been started.
            Ui.runLater(new Runnable() {

                public void run() {
                    layout.closeDrawers();
                }
            }, 100);
        }
        // Runs for every item, selectable or not.
        trackSidebarSelectionAnalytics(item);
    }

    private void trackSidebarSelectionAnalytics(Sidebar.Item item) {
        if (item == null)
            return;
        if (item instanceof TrackableSidebarItem) {
            ((TrackableSidebarItem) item).performAnalyticsTracking();
        }
    }

    public void closeDrawers() {
        layout.closeDrawers();
    }

    protected ActionBarDrawerToggle createToggle() {
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,
                layout, toolbar, R.string.actionbar_drawer_toggle_open,
                R.string.actionbar_drawer_toggle_close);
        return toggle;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Syncs the logout entry before the items are refreshed.
        checkLoginState();
        refreshSidebar();

        // open the drawer once on the very first show
        if (!App.prefs().get("sidebar.first_show", false)) {
            // The preference flag is stored after opening, so the drawer opens by itself only on
            // the first resume and stays closed on later runs.
            layout.openDrawer(Gravity.START);
            App.prefs().set("sidebar.first_show", true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle indicator with the drawer state after the views are restored.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        drawerToggle.onOptionsItemSelected(item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On a fresh launch restart is false and sstate is null, so resuming fails and the default
        // route opens. After onRestart this whole branch is skipped.
        if (!restart) {
            if (!tryResumeLastRoute(sstate)) {
                sstate = null;
                navigateToDefaultRoute();
            }
        }
        restart = false;
    }

    public void navigateToDefaultRoute() {
        getNavigationController().navigateTo(getInitialRoute());
    }

    @Override
    protected void onRestart() {
        restart = true;
        super.onRestart();
    }

    public abstract String getInitialRoute();

}
