/*
 * Hosts one fragment, named by class in an intent bundle, and styles the action bar, status bar,
 * orientation and full-screen mode from that same bundle. Builder stores each setting under a key
 * of a Bundle, using -1 or -2 as unset. It starts the activity directly from a CmsApp context, or
 * otherwise through NavigationController by route. Route.route wraps its arguments under KEY_ARGS
 * just as the direct start does, so onCreate reads both alike; the builder bundle nests the
 * fragment's own arguments under KEY_ARGS again. Back presses, the home button and Route's back
 * interception all trigger the back-navigate event.
 */
package com.miritix.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.StringUtils;

import com.miritix.Layout;
import com.miritix.ResourceManager;
import com.miritix.app.Activity;
import com.miritix.app.App;
import com.miritix.app.BaseBuilder;
import com.miritix.app.Fragment;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.config.BaseRoute;
import com.miritix.ui.config.Expression;
import com.miritix.ui.nav.NavigateBackInterceptor;
import com.miritix.ui.nav.NavigationController;
import com.miritix.ui.nav.TransientRoute;

@Layout(name = "fragment_view_activity")
public class FragmentViewActivity extends Activity {

    private final static String TAG = "FragmentViewActivity";

    /**
     * Settings read from the launching intent; set at the start of onCreate and read again by
     * getLayout.
     */
    private Builder args;

    /**
     * Taken from the fragment's arguments and reapplied on resume and on focus changes.
     */
    private boolean makeFullScreen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate because getLayout reads it; getLayout falls back to the
        // default when args is still null or has no layout.
        args = new Builder(getIntent());

        Bundle fragmentArgs = args.getArgs();
        if (fragmentArgs != null) {
            // Full-screen is read from the fragment's own arguments, the nested KEY_ARGS bundle,
            // not from the builder settings.
            makeFullScreen = fragmentArgs.getBoolean("KEY_NETWERK_FULL_SCREEN", false);
        }

        // Window features must be requested before any content is added, which is why this
        // precedes super.onCreate.
        if (makeFullScreen) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        super.onCreate(savedInstanceState);


        // Phones are locked to portrait when the resource flag is set, while tablets keep their
        // orientation; onResume applies the same rule again.
        if(!App.isTablet() && getResources().getBoolean(R.bool.lock_smartphones_to_portrait)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        // Colors use -2 as unset, since -1 as an ARGB int is opaque white. A status bar color is
        // applied only inside this branch and only from Lollipop on, so it is ignored without an
        // action bar color.
        if (args.actionbarColor() != -2) {
            ColorDrawable colorDrawable = new ColorDrawable(args.actionbarColor());
            ab.setBackgroundDrawable(colorDrawable);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                // let the window draw the system bar backgrounds so the status bar color applies
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                if (args.statusBarColor() != -2) {
                    getWindow().setStatusBarColor(args.statusBarColor());
                }
            }
        }

        // A custom action bar layout replaces the standard logo, home icon and title.
        if (args.actionbarLayout() != -1) {
            View v = getLayoutInflater().inflate(args.actionbarLayout(), null);
            ActionBar.LayoutParams p = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            ab.setCustomView(v, p);
            ab.setDisplayShowCustomEnabled(true);
            ab.setDisplayUseLogoEnabled(false);
            ab.setDisplayShowHomeEnabled(false);
            ab.setDisplayShowTitleEnabled(false);

            ViewBinder b = new ViewBinder(ab.getCustomView());

            // The icon image needs useLogo, a non-empty icon and an icon view id, and the icon
            // string is evaluated as an Expression before binding. Otherwise the title goes into
            // R.id.toolbar_title, with a color only when one is set.
            if (args.useLogo() && StringUtils.isNotEmpty(args.getIcon()) && args.iconId() != -1) {
                ab.getCustomView().findViewById(args.iconId()).setVisibility(View.VISIBLE);
                b.image(args.iconId(), new Expression(args.getIcon()).eval());
            } else {
                b.text(R.id.toolbar_title, args.getTitle());
                if (args.getTitleTextColor() != -2) {
                    b.textColor(R.id.toolbar_title, args.getTitleTextColor());
                }
            }
        } else {
            // Without a custom layout, the icon is used only when it names an image resource;
            // useLogo defaults to true.
            if (args.useLogo() && StringUtils.isNotEmpty(args.getIcon())) {
                if (ResourceManager.isImageResource(args.getIcon())) {
                    ab.setIcon(ResourceManager.getImageResource(args.getIcon()));
                }
            } else {
                ab.setDisplayUseLogoEnabled(false);
                ab.setDisplayShowHomeEnabled(false);
            }

            // An empty or missing title hides the title area.
            if (StringUtils.isNotEmpty(args.getTitle())) {
                setTitle(args.getTitle());
                ab.setDisplayShowTitleEnabled(true);
            } else {
                ab.setDisplayShowTitleEnabled(false);
            }
        }

        // The fragment is created only on a fresh start, so recreation with saved state does not
        // add a second one.
        if (savedInstanceState == null) {
            try {
                // The stored class name must load by name and have a public no-argument
                // constructor. Any failure, including a missing name, is logged and no fragment is
                // set.
                Fragment f = (Fragment) Class.forName(args.getFragmentClass()).newInstance();
                f.setArguments(args.getArgs());
                setFragment(R.id.content_frame, f, "articleViewPager");
            } catch (Throwable e) {
                if(args != null){
                    App.log().error(this, "failed to load class: " + args.getFragmentClass());
                }
                App.log().error(this, e);
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // System UI flags can be cleared while the window is away, so full-screen mode is
        // reapplied on resume and whenever focus returns.
        if (makeFullScreen) {
            hideMenuButton();
        }
        if(!App.isTablet() && getResources().getBoolean(R.bool.lock_smartphones_to_portrait)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (makeFullScreen) {
            hideMenuButton();
        }
    }

    private void hideMenuButton() {
        View decorView = getWindow().getDecorView();
        // The layout flags keep content sized as if the bars were hidden, and sticky immersive
        // lets the bars show briefly on a swipe and then hide again.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    public int getLayout() {
        // A layout id from the builder wins; -1 means the class's default is used.
        if (args != null) {
            int layout = args.getLayout();
            if (layout != -1) {
                return layout;
            }
        }
        return super.getLayout();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back-navigate event fires after the default back handling.
        App.events().trigger(NavigationController.EVENT_BACK_NAVIGATE, "");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {


            // When this is the task's root, the app's launch intent is started first so that
            // leaving does not close the app.
            if (isTaskRoot()) {
                startActivity(getPackageManager()
                        .getLaunchIntentForPackage(App.packageName()));
            }
            App.events().trigger(NavigationController.EVENT_BACK_NAVIGATE, "");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class Builder extends BaseBuilder {
        public final static String KEY_TITLE = "activityTitle";
        public final static String KEY_ICON = "icon";
        public static final String KEY_ICON_VIEW_ID = "iconId";
        public static final String KEY_USE_LOGO = "useLogo";
        public static final String KEY_ACTIONBAR_COLOR = "actionbarColor";
        public static final String KEY_STATUSBAR_COLOR = "statusbarColor";
        public static final String KEY_ACTIONBAR_LAYOUT = "actionbarLayout";
        public static final String KEY_LAYOUT = "layout";
        public static final String KEY_TITLE_TEXT_COLOR = "titleTextColor";
        public static final String KEY_ROUTE = "route";
        public static final String KEY_BRAND_SITE_ID = "brandSiteId";
        public static final String KEY_SAVE_STATE = "save_fragment_state";
        public static final String KEY_ARGS = "fragArgs";
        public static final String KEY_FRAG_CLASS = "fragClass";
        public static final String KEY_ACTIVITY_FLAGS = "activityFlags";
        public static final String KEY_START_AD = "startAd";
        public static final String KEY_CLOSE_AD = "closeAd";

        /**
         * Shared starting settings for new builders. defaultBundle hands out a clone, so putting
         * keys into one builder does not change them.
         */
        public static Bundle Defaults;

        public Builder() {
            super(null);
        }

        @Override
        public Bundle defaultBundle() {
            if (Defaults != null) {
                return (Bundle) Defaults.clone();
            }
            return super.defaultBundle();
        }

        public Builder(Intent inte) {
            // Unwraps the builder bundle that the intent carries under KEY_ARGS.
            super(inte.getBundleExtra(KEY_ARGS));
        }


        public Builder(Bundle b) {
            super(b);
        }

        public Bundle getArgs() {
            // Fragment arguments live in a Bundle nested under the same KEY_ARGS name inside the
            // builder bundle.
            return bundle.getBundle(KEY_ARGS);
        }

        public Builder setArgs(Bundle bundle) {
            this.bundle.putBundle(KEY_ARGS, bundle);
            return this;
        }

        public boolean useLogo() {
            // Defaults to true, so icon handling applies unless it is turned off.
            return bundle.getBoolean(KEY_USE_LOGO, true);
        }

        public Builder useLogo(boolean v) {
            this.bundle.putBoolean(KEY_USE_LOGO, v);
            return this;
        }

        public int iconId() {
            return bundle.getInt(KEY_ICON_VIEW_ID, -1);
        }

        public Builder iconId(int iconId) {
            this.bundle.putInt(KEY_ICON_VIEW_ID, iconId);
            return this;
        }

        public int actionbarColor() {
            return bundle.getInt(KEY_ACTIONBAR_COLOR, -2);
        }

        public Builder actionbarColor(int color) {
            this.bundle.putInt(KEY_ACTIONBAR_COLOR, color);
            return this;
        }

        public int statusBarColor() {
            return bundle.getInt(KEY_STATUSBAR_COLOR, -2);
        }

        public Builder statusBarColor(int color) {
            this.bundle.putInt(KEY_STATUSBAR_COLOR, color);
            return this;
        }

        public int actionbarLayout() {
            return bundle.getInt(KEY_ACTIONBAR_LAYOUT, -1);
        }

        public Builder actionbarLayout(int layout) {
            this.bundle.putInt(KEY_ACTIONBAR_LAYOUT, layout);
            return this;
        }

        public Builder setRoute(String route) {
            this.bundle.putString(KEY_ROUTE, route);
            return this;
        }

        public String getRoute() {
            // An empty or missing route falls back to Route.ROUTE.
            String r = bundle.getString(KEY_ROUTE);
            if (StringUtils.isEmpty(r)) {
                return Route.ROUTE;
            }
            return r;
        }

        public Builder setTitle(String title) {
            this.bundle.putString(KEY_TITLE, title);
            return this;
        }

        public String getTitle() {
            return bundle.getString(KEY_TITLE);
        }

        public int getLayout() {
            return bundle.getInt(KEY_LAYOUT, -1);
        }

        public Builder setLayout(int layoutId) {
            this.bundle.putInt(KEY_LAYOUT, layoutId);
            return this;
        }

        public int activityFlags() {
            // -1 means unset; Route applies the flags only when they are above -1.
            return bundle.getInt(KEY_ACTIVITY_FLAGS, -1);
        }

        public Builder activityFlags(int flags) {
            this.bundle.putInt(KEY_ACTIVITY_FLAGS, flags);
            return this;
        }

        public void setSavedState(boolean v) {
            this.bundle.putBoolean(KEY_SAVE_STATE, v);
        }

        public boolean getSavedState() {
            return this.bundle.getBoolean(KEY_SAVE_STATE, true);
        }


        public String getFragmentClass() {
            return bundle.getString(KEY_FRAG_CLASS);
        }

        public Builder setFragmentClass(Class<?> clazz) {
            // Stores only the name; onCreate resolves it with Class.forName and casts the result
            // to Fragment.
            this.bundle.putString(KEY_FRAG_CLASS, clazz.getName());
            return this;
        }


        public void start(Context c) {
            start(c, -1);
        }

        /**
         * A -1 flags value sets only the new task flag. A CmsApp context starts the activity
         * directly; any other context goes through navigation by route.
         */
        public void start(Context c, int flags) {

            if (c instanceof CmsApp) {

                Intent i = new Intent(c, FragmentViewActivity.class);
                i.putExtra(KEY_ARGS, bundle());
                // Flags above -1 replace the default entirely, so include FLAG_ACTIVITY_NEW_TASK
                // when passing flags from an application context.
                i.setFlags(flags > -1 ? flags : Intent.FLAG_ACTIVITY_NEW_TASK);

                c.startActivity(i);

            } else {
                // The flags argument is not used on this path; only activityFlags stored in the
                // bundle are read by Route.
                NavigationController.from(c).navigateTo(getRoute(), bundle());
            }
        }

        public Builder setIcon(String v) {
            bundle.putString(KEY_ICON, v);
            return this;
        }

        public String getIcon() {
            return bundle.getString(KEY_ICON);
        }

        public Builder setTitleTextColor(int color) {
            bundle.putInt(KEY_TITLE_TEXT_COLOR, color);
            return this;
        }

        public int getTitleTextColor() {
            return bundle.getInt(KEY_TITLE_TEXT_COLOR, -2);
        }

        public Builder setSiteId(int id) {
            bundle.putInt(KEY_BRAND_SITE_ID, id);
            return this;
        }

        public int getSiteId() {
            return bundle.getInt(KEY_BRAND_SITE_ID, -1);
        }
    }

    public static class Route extends BaseRoute implements TransientRoute, NavigateBackInterceptor {

        /**
         * Default route name, also returned by Builder.getRoute when no route is set.
         */
        public static String ROUTE = "fragmentView";

        public Route() {
            this.setRoute(ROUTE);
        }

        @Override
        public boolean route(NavigationController navigationController, String route, Bundle arguments) throws Exception {

            Intent i = new Intent(navigationController.getContext(), FragmentViewActivity.class);
            // The intent starts from the controller's context and gets no flags unless
            // activityFlags were set.
            i.putExtra(Builder.KEY_ARGS, arguments);

            Builder args = new Builder(arguments);
            if (args.activityFlags() > -1) {
                i.setFlags(args.activityFlags());
            }
            // A failed start is only logged, and the route still reports true.
            try {
                navigationController.getContext().startActivity(i);
            } catch (Exception e) {
                App.log().debug("crash", e.toString());
            }

            return true;
        }

        @Override
        public boolean hasUi() {
            return false;
        }

        @Override
        public boolean interceptBack(NavigationController navigationController) {
            // Fires the same back-navigate event as the activity's back and home handling, then
            // returns false.
            App.events().trigger(NavigationController.EVENT_BACK_NAVIGATE, "");
            return false;
        }

    }

}
