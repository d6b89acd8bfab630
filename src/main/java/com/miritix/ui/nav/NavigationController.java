/*
 * Maps path strings to registered Route objects, performs the matching route's fragment change
 * through the Activity's support FragmentManager, and keeps a list of NavLocation entries as
 * in-app history. navigateTo first offers the path to the interceptors. It then tries each route
 * in insertion order until one matches. performRouteWithViewReuse saves the outgoing route's
 * state, hides or removes its fragment, then shows, re-adds or creates the target fragment,
 * activates it and pushes or pops history. navigateBack replays the previous NavLocation with the
 * back flag set. Controllers are kept per Context in a shared static map, and a route requested
 * before onStart is stored and replayed when the lifecycle starts.
 */
package com.miritix.ui.nav;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import app.StringUtils;
import app.lifecycle.SimpleLifecycle;
import app.lifecycle.UiLifecycleController;

import com.miritix.ResourceManager;
import com.miritix.app.Activity;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.ui.CmsApp;
import com.miritix.ui.config.BaseRoute;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Routes paths to fragments, keeps a navigation history and saves route state
 * so it can be restored when the user comes back.
 */
public class NavigationController extends SimpleLifecycle
{

    /**
     * Shared by every controller. When it is set, each new NavLocation captures its extras, and
     * navigateBack hands them back before replaying the previous location.
     */
    private static ExtrasCallback extrasCallback;
    /**
     * Triggered with the matched Route just before route() runs and before any fragment changes.
     * The name is derived from the class name, so it is unique to this controller.
     */
    public static final String EVENT_NAVIGATE = NavigationController.class.getName() + ".navigate";
    public static final String EVENT_BACK_NAVIGATE = NavigationController.class.getName() + ".navigate_back";
    /**
     * Triggered with the controller after the transaction has committed, the history has been
     * updated and the options menu invalidated.
     */
    public static final String EVENT_NAVIGATE_COMPLETE = EVENT_NAVIGATE + ".complete";
    /**
     * The controller holds its context, so a weak key alone never frees an entry; an Activity's
     * entry is removed when it is destroyed. The synchronized wrapper guards lookups made from
     * more than one thread.
     */
    static Map<Context, NavigationController> contextMap = Collections.synchronizedMap(new WeakHashMap<Context, NavigationController>());


    /**
     * Cast to Activity wherever the fragment manager is needed, so fragment routing requires an
     * Activity context. setIcon and setTitle check the type first.
     */
    private final Context context;
    /**
     * View id that route fragments are added into. from() passes -1.
     */
    int containerId;
    private UiLifecycleController uiController;
    /**
     * Set in onStart. Until then, a route that arrives with empty history is also remembered in
     * startRoute.
     */
    private boolean started;
    /**
     * Route to replay once onStart runs. It is cleared after the replay.
     */
    private Route startRoute;


    public static ExtrasCallback getExtrasCallback()
    {
        return extrasCallback;
    }


    /**
     * Static, so it replaces the callback for every controller at once.
     */
    public static void setGetExtrasCallback(ExtrasCallback extrasCallback)
    {
        NavigationController.extrasCallback = extrasCallback;
    }


    /**
     * Registers itself in contextMap, replacing any controller already stored for this context. It
     * subscribes to uiController so lifecycle callbacks such as onStart and onDestroy reach it.
     * With a null uiController no listener is registered.
     */
    public NavigationController(Context context, int containerId, UiLifecycleController uiController)
    {
        this.context = context;
        contextMap.put(context, this);
        this.containerId = containerId;
        this.uiController = uiController;
        if (uiController != null)
        {
            this.uiController.addLifecycleListener(this);
        }


    }


    public Context getContext()
    {
        return context;
    }


    /**
     * Last element of the history list, or null when nothing has been navigated to yet.
     */
    public NavLocation currentRoute()
    {
        if (navigationStack.size() > 0)
        {
            return navigationStack.get(navigationStack.size() - 1);
        }
        return null;
    }


    /**
     * Entry just below the top, which is where a back navigation normally returns. It is null with
     * fewer than two entries.
     */
    public NavLocation fromLocation()
    {
        if (navigationStack.size() > 1)
        {
            return navigationStack.get(navigationStack.size() - 2);
        }
        return null;
    }


    /**
     * With no history it falls back to whatever fragment sits in the container. Otherwise it looks
     * the fragment up by the current route's reuse key, which is the tag fragments are added
     * under.
     */
    public Fragment currentView()
    {
        FragmentManager fm = ((Activity) context).getSupportFragmentManager();

        if (currentRoute() == null)
        {
            return (Fragment) fm.findFragmentById(containerId);

        }

        return (Fragment) fm.findFragmentByTag(currentRoute().route.getReuseKey());
    }


    public void navigateTo(String route, Bundle args)
    {
        navigateTo(route, args, false);
    }


    /**
     * Interceptors get the first chance. Routes are then tried in the order they were added, and
     * only the first match is performed. An exception from isMatch or performRoute is logged and
     * the loop moves on, so another matching route may run after one that threw part-way.
     * back=true marks a replay from navigateBack, which pops history instead of pushing.
     */
    public void navigateTo(String route, Bundle args, boolean back)
    {

        // lets intercept first.
        if (intercept(route, args))
        {
            return;
        }


        App.log().debug(this, "navigating to " + route);
        for (Route r : routes)
        {
            try
            {
                if (r.isMatch(this, route, args))
                {
                    performRoute(route, args, r, back);
                    return;
                }
            }
            catch (Exception e)
            {
                App.log().error(this, e);
            }
        }
        // Reached when no route matched or when every matching route threw.
        App.log().warn(this, "failed to navigate to " + route);
    }


    /**
     * Override this method to disable automatic reuse of fragments
     */
    protected void performRoute(String route, Bundle args, Route r, boolean back) throws Exception
    {
        performRouteWithViewReuse(route, args, r, back);
    }


    /**
     * The steps run in a fixed order: recycle old fragments, announce the navigation, and let the
     * route run. Then one transaction saves and hides or removes the outgoing fragment and shows
     * or creates the incoming one. It is committed synchronously, then the route is activated and
     * history is updated last.
     */
    protected void performRouteWithViewReuse(String route, Bundle args, Route r, boolean back) throws Exception
    {
        // force a recycle of any old fragments
        recycle(r);

        App.events().trigger(EVENT_NAVIGATE, r);
        r.route(this, route, args);

        // abort for non-ui fragments
        if (r instanceof TransientRoute)
        {
            // A transient route without UI finishes here, so it changes no fragments and is never
            // added to the history.
            if (!((TransientRoute) r).hasUi())
            {
                return;
            }
        }

        // get the fragment manager
        FragmentManager fm = ((Activity) context).getSupportFragmentManager();

        // look up an existing fragment for the target route
        Fragment routeFrag = (Fragment) fm.findFragmentByTag(r.getReuseKey());
        // The reuse key doubles as the fragment tag, so routeFrag is null when no fragment with
        // that tag is in the manager.
        App.log().debug(this, "routeFrag: %s %s", routeFrag != null ? routeFrag.getName() : "null", r
                .getReuseKey());

        Fragment currFrag = null;
        Route currRoute = null;
        if (currentRoute() == null)
        {
            if (!started)
            {
                App.log().debug(this, "current route is null we arent started yet... route: %s, started:%s startRoute:%s", r, started, startRoute);
                // Remembered so onStart can navigate to it again. This run still continues below
                // with an empty history.
                startRoute = r;
            }
            else
            {
                App.log().debug(this, "current route is null - we are starting up.. route: %s, started:%s startRoute:%s", r, started, startRoute);
            }
        }
        else
        {
            currRoute = currentRoute().route;
            // The current view is passed as null, and the boolean result is not used, so
            // beforeLeave cannot stop the navigation.
            currRoute.beforeLeave(this, null, r, back);
            // A route with an empty reuse key has no tagged fragment to look up. currFrag then
            // stays null, and nothing is hidden or removed for it.
            if (StringUtils.isNotEmpty(currRoute.getReuseKey()))
            {
                currFrag = (Fragment) fm.findFragmentByTag(currRoute.getReuseKey());

                if (currFrag != null)
                {
                    App.log()
                            .debug(this, "currentRoute: %s %s", currFrag != null ? currFrag.getName() : "null", currRoute
                                    .getReuseKey());
                }
            }
        }
        // beginTransaction adds the slide animations to this transaction.
        FragmentTransaction ft = beginTransaction();


        // on reusable
        if (currRoute != null && currRoute.isReusable())
        {
            // Reusable routes persist their state before their fragment is hidden, so getState
            // below and a later return can read it.
            saveState(currRoute, currFrag);
        }

        // detach
        if (currFrag != null && !currFrag.isAdded())
        {
            // A tagged fragment that is no longer added is only detached and forgotten, so the
            // hide/remove step below skips it.
            ft.detach(currFrag);
            currFrag = null;
        }



        // hide, keep or remove the current fragment
        if (currFrag != null)
        {
            // Reusable fragments are hidden and kept for a later return. Non-reusable ones are
            // removed, unless the target is reusable and shares the same reuse key, in which case
            // the same fragment is being shown again.
            if (currRoute != null && currRoute.isReusable())
            {
                // When the target resolves to the same fragment, it is left visible; hiding it
                // would blank the view that is being shown again.
                if (currFrag != routeFrag)
                {
                    App.log().debug(this, "hide currFrag %s - %s", currFrag.getClass(), currentRoute());
                    ft.hide(currFrag);
                    currFrag.setUserVisibleHint(false);
                }
            }
            else
            {
                if (currRoute != null)
                {
                    if (currRoute.getReuseKey() != null && currRoute.getReuseKey().equals(r.getReuseKey()) && r.isReusable())
                    {
                        App.log()
                                .debug(this, "reuse currFrag (not removing) %s - %s", currFrag.getClass(), currentRoute());
                    }
                    else
                    {
                        App.log()
                                .debug(this, "remove currFrag %s - %s", currFrag.getClass(), currentRoute());
                        ft.remove(currFrag);
                    }
                }
                else
                {
                    App.log().debug(this, "currentRoute is null so we must restoring from state..");
                }

            }
        }
        else
        {
            App.log().debug(this, "currFrag null %s", currentRoute());
        }

        // prepare args for routing into fragment
        Bundle defaultArgs = currRoute != null ? getState(currRoute) : null;


        // if reusable.. create a new one or reattach if we already have one
        if (r.isReusable())
        {

            // As with the outgoing fragment, one that is found but not added is detached, and a
            // fresh view is created instead.
            if (routeFrag != null && !routeFrag.isAdded())
            {
                ft.detach(routeFrag);

                routeFrag = null;
            }

            if (routeFrag != null)
            {

                // The route refreshes the existing fragment with defaultArgs before it is shown
                // again.
                r.onReuseView(routeFrag, defaultArgs);
                if (!routeFrag.isAdded())
                {
                    App.log()
                            .debug(this, "showing reused (readd) frag %s - %s", routeFrag.getClass(), route);
                    ft.add(containerId, routeFrag, r.getReuseKey());
                }
                else
                {
                    App.log().debug(this, "showing reused (show) frag %s - %s", routeFrag.getClass(), route);
                    ft.show(routeFrag);
                }

            }
            else
            {
                // Added under the reuse key so the next lookup by tag finds this fragment.
                routeFrag = r.createView(defaultArgs);
                App.log()
                        .debug(this, "creating reusable frag %s - %s", routeFrag == null ? "null" : routeFrag.getClass(), route);
                ft.add(containerId, routeFrag, r.getReuseKey());
            }
        }
        else
        {

            // not reusable so we always create a new one to replace current.
            App.log().debug(this, "add frag %s - %s", routeFrag == null ? "null" : routeFrag.getClass(), route);
            // Non-reusable routes get a fresh fragment every time. An older fragment with the same
            // tag is removed above only when it was the current one.
            routeFrag = r.createView(defaultArgs);
            ft.add(containerId, routeFrag, r.getReuseKey());
        }
        // Committed synchronously so activate sees the fragment attached. State loss is allowed,
        // so committing after the Activity saved its state does not throw.
        ft.commitNowAllowingStateLoss();

        // make the call to activate
        r.activate(routeFrag, defaultArgs, this);
        // Example: history [A, B] and back to A. The replay of A removes B, leaving [A] without
        // pushing a duplicate A.
        if (back)
        {
            if (navigationStack.size() > 0)
            {
                navigationStack.remove(navigationStack.size() - 1);
            }
        }
        else
        {


            // drop the current location from the history when its route should not stay on the backstack
            if (currRoute != null)
            {
                // Example: history [A, B] where B returns false from getAddToBackStack. Navigating
                // to C removes B and pushes C, giving [A, C], so back from C goes to A.
                if (!currRoute.getAddToBackStack())
                    if (navigationStack.size() > 0)
                    {
                        App.log().debug(this, "removing current from backstack: %s", currRoute.toString());
                        navigationStack.remove(navigationStack.size() - 1);
                    }
            }
            // The callback's current extras are stored with the location so navigateBack can
            // restore them.
            if (getExtrasCallback() != null)
            {
                navigationStack.add(new NavLocation(r, route, args, getExtrasCallback().getExtras()));
            }
            else
            {

                navigationStack.add(new NavLocation(r, route, args));
            }


        }

        // need to invalidate options menu after changing views.
        ((Activity) context).supportInvalidateOptionsMenu();

        // Fired after the history update, so listeners calling currentRoute() see the new
        // location.
        App.events().trigger(EVENT_NAVIGATE_COMPLETE, this);

    }


    /**
     * Stored state is looked up by the route path. If none is stored and the route is a BaseRoute,
     * its current args are returned instead. Any exception, such as a decode failure, is logged
     * and null is returned.
     */
    public Bundle getState(Route routeFrag)
    {
        try
        {
            if (routeFrag != null)
            {
                Bundle b = RouteState.getBundle(routeFrag.getRoute());
                if (b == null && routeFrag instanceof BaseRoute)
                {
                    return ((BaseRoute) routeFrag).getCurrentArgs();
                }
                return b;
            }
            else
            {
                return null;
            }

        }
        catch (Exception e)
        {
            App.log().error(this, e);
        }
        return null;
    }


    /**
     * The route fills a new Bundle from its fragment. The Bundle is stored under the route path,
     * overwriting any earlier entry. Failures are logged so the navigation still goes on.
     */
    protected void saveState(Route route, Fragment frag)
    {

        if (route == null) return;

        try
        {
            Bundle b = new Bundle();
            route.saveState(b, frag);

            RouteState.put(route.getRoute(), b);
        }
        catch (Exception e)
        {
            App.log().error(this, e);
        }
    }


    /**
     * After the entry is removed, from(context) would build a new controller for this context.
     */
    @Override
    public void onDestroy(UiLifecycleController ctrl)
    {
        super.onDestroy(ctrl);
        contextMap.remove(context);
    }

    /**
     * Every transaction made here gets the slide animations. The version check leaves them unset
     * below Honeycomb.
     */
    protected FragmentTransaction beginTransaction()
    {
        FragmentTransaction ft = ((Activity) context).getSupportFragmentManager().beginTransaction();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        return ft;

    }


    /**
     * Runs only when shouldRecycle reports more than half the maximum heap in use. The loop stops
     * two short of the end, so the top two entries are never touched, and entries whose route is
     * the target or the current one are skipped. Example: with 5 entries, indexes 0 to 2 are
     * examined. Fragments are found by a tag equal to the route path.
     */
    private void recycle(Route r)
    {
        NavLocation current = currentRoute();
        Route currentRoute = current != null ? current.route : null;
        // when memory is tight, remove old reusable fragments deeper in the history
        FragmentManager fm = ((Activity) context).getSupportFragmentManager();
        // This transaction is separate and committed only when something was removed, so it
        // finishes before the navigation's own transaction begins.
        FragmentTransaction ft = fm.beginTransaction();
        if (shouldRecycle(0))
        {
            boolean recycled = false;
            for (int i = 0; i < navigationStack.size() - 2; i++)
            {
                NavLocation l = navigationStack.get(i);
                Route p = l.route;

                if (p == r || p == currentRoute)
                {
                    continue;
                }

                if (p.isReusable())
                {
                    android.support.v4.app.Fragment f = fm.findFragmentByTag(p.getRoute());
                    if (f != null)
                    {
                        ft.remove(f);
                        recycled = true;
                        App.log().info(this, "recycling old fragment %s %s", p.getRoute(), f);
                    }
                }


            }
            if (recycled)
            {
                ft.commitNowAllowingStateLoss();
            }
        }
    }


    /**
     * Uses the allocated heap (totalMemory) against maxMemory. Example: 70 MB allocated of 128 MB
     * max gives about 0.55, which is above 0.50, so recycling runs. recycle passes 0, so
     * bufferRequired does not change the result there.
     */
    private boolean shouldRecycle(int bufferRequired)
    {
        long used = Runtime.getRuntime().totalMemory() - bufferRequired;

        long max = Runtime.getRuntime().maxMemory();
        double percentUsed = (double) used / (double) max;
        return percentUsed > 0.50;

    }

    public void navigateTo(String route)
    {
        navigateTo(route, null);
    }


    /**
     * Routes are matched in insertion order, so earlier ones win when paths overlap.
     */
    public void addRoute(Route r)
    {
        routes.add(r);
    }


    public void addRoutes(Collection<? extends Route> addRoutes)
    {
        routes.addAll(addRoutes);
    }

    /**
     * Replaces the whole route list. History entries keep the Route objects they were created
     * with.
     */
    public void updateRoutes(Collection<? extends Route> addRoutes)
    {
        routes.clear();
        routes.addAll(addRoutes);
    }


    /**
     * Removes every entry flagged by setShouldRemoveFlagForSection, at any depth. Entries are
     * collected first and removed afterwards, so the index loop is not disturbed.
     */
    private void  removeEligibleStackItems()
    {
        List<NavLocation> removeList = new ArrayList<>();
        int stackSize = navigationStack.size();
        for (int i = 0; i < stackSize; i++)
        {
            NavLocation navLoc = navigationStack.get(i);
            if(navigationStack.get(i).isShouldRemoveFromBackstack())
            {
                removeList.add(navLoc);
            }
        }
        navigationStack.removeAll(removeList);
    }

    /**
     * Flagged entries are removed first, so the previous location is the nearest unflagged one.
     * The top route may consume the back press if it is a NavigateBackInterceptor. With two or
     * more entries, the previous location is replayed with back=true after its extras are
     * reapplied. With one or none, the back press goes to the context, either its
     * NavigationContext handler or the Activity's default handling.
     */
    public synchronized void navigateBack()
    {
        removeEligibleStackItems();

        if (navigationStack.size() > 0)
        {
            NavLocation current = navigationStack.get(navigationStack.size() - 1);
            if (current.route instanceof NavigateBackInterceptor)
            {
                if (((NavigateBackInterceptor) current.route).interceptBack(this))
                {
                    return;
                }

            }
        }

        if (navigationStack.size() > 1)
        {
            NavLocation prev = navigationStack.get(navigationStack.size() - 2);
            try
            {
                if (getExtrasCallback() != null)
                {
                    getExtrasCallback().applyExtras(prev.extras);
                }
                // Replays by path, so the route is matched again against the current route list
                // and interceptors run again.
                navigateTo(prev.route.getRoute(), prev.args, true);
            }
            catch (Exception e)
            {
                App.log().error(this, e);
            }
        }
        else
        {
            if (context instanceof NavigationContext)
            {
                ((NavigationContext) context).navigateBack(this);
            }
            else
            {

                ((Activity) context).onBackPressed();
            }

        }

    }

    /**
     * Gets List of RouteInterceptor
     * @return List of RouteInterceptor
     */
    public ArrayList<RouteInterceptor> getInterceptors() {
        return interceptors;
    }

    /**
     * Sets List of RouteInterceptor
     * @param interceptors List of RouteInterceptor
     */
    public void setInterceptors(ArrayList<RouteInterceptor> interceptors) {
        this.interceptors = interceptors;
    }

    /**
     * Intercept a route and optionally take action for it.
     * You must return true to intercept the intent.
     * @return true to tell NavigationController that it intercepted this route.
     */
    protected boolean intercept(String route, Bundle args)
    {

        if(getInterceptors().size() == 0)
            return false;

        for (RouteInterceptor i : getInterceptors())
        {
            try
            {
                if (i.intercept(this, route, args))
                {
                    return true;
                }
            }
            catch (Exception e)
            {
                App.log().error(this, e);
            }
        }
        return false;
    }

    /**
     * Clears fragments through cleanupFrags. The history list is kept, so routes can be navigated
     * to again later.
     */
    public void onStop()
    {
        App.log().debug(this, "onStop");
        cleanupFrags();
    }

    /**
     * Works in three passes. First, every fragment in the manager is removed in its own committed
     * transaction. Next, the framework back stack is popped. Last, the tagged fragments of history
     * routes are queued on one more transaction, skipping the current route's key and keys already
     * seen. Everything is wrapped in a catch, so an error is logged rather than thrown to the
     * caller.
     */
    private void cleanupFrags()
    {

        try {
            FragmentTransaction ft = beginTransaction();
            FragmentManager fm = ((Activity) context).getSupportFragmentManager();


            App.log().debug(this, "cleanupFrag - hist: %s backstack: %s, frags:%s", navigationStack.size(), fm
                    .getBackStackEntryCount(), fm.getFragments() == null ? 0
                    : fm.getFragments().size());
            List<android.support.v4.app.Fragment> frags = fm.getFragments();
            if (frags != null) {

                for (int i = 0; i < frags.size(); i++) {
                    android.support.v4.app.Fragment f = frags.get(i);
                    if (f != null) {
                        try {
                            App.log()
                                    .debug(this, "removing frag: %s, add:%s detach:%s hidden: %s inlayout:%s removing:%s visible:%s", f
                                            .getClass(), f.isAdded(), f.isDetached(), f.isHidden(), f
                                            .isInLayout(), f.isRemoving(), f.isResumed(), f.isVisible());

                            fm.beginTransaction().remove(f).commitAllowingStateLoss();

                        } catch (Exception e) {
                            App.log().warn(this, e);
                        }
                    }
                }
            }


            Set<String> activeViews = new HashSet<String>();
            // make note of our current setup.
            String skipKey = currentRoute() != null ? currentRoute().route.getReuseKey() : "" + System
                    .currentTimeMillis();

            // clear backstack
            for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                try {
                    fm.popBackStackImmediate();
                } catch (Exception e) {
                    App.log().warn(this, e);
                }

            }


            // cleanup graph
            for (int i = 0; i < navigationStack.size(); i++) {
                try {
                    Route r = navigationStack.get(i).route;

                    if (skipKey.equals(r.getReuseKey()) || activeViews.contains(r.getReuseKey())) {
                        continue;
                    }
                    activeViews.add(r.getReuseKey());

                    android.support.v4.app.Fragment cf = fm.findFragmentByTag(r.getReuseKey());
                    if (cf != null) {
                        App.log().debug(this, "cleanupFrag - removing: %s", cf.getClass().getSimpleName());
                        ft.remove(cf);
                    }
                } catch (Exception e) {
                    App.log().error(this, e);
                }
            }

            // need this right away
            ft.commitAllowingStateLoss();
            // Forces the asynchronous commits above to run now rather than later.
            fm.executePendingTransactions();
        }
        catch (Exception e)
        {
            App.log().error(this, e);
        }
    }


    /**
     * The replay goes through navigateTo by path, so interceptors and route matching run again
     * with the route's current args.
     */
    @Override
    public void onStart(UiLifecycleController ctrl)
    {
        super.onStart(ctrl);
        App.log().debug(this, "onStart");
        started = true;
        // replay, once, the route requested before we were started
        if (startRoute != null)
        {
            navigateTo(startRoute.getRoute(), ((BaseRoute) startRoute).getCurrentArgs());
            startRoute = null;
        }
    }


    /**
     * A resource name sets the icon directly. Any other value clears the icon to transparent
     * first. If it is not empty, it is loaded as a URL: the icon is replaced when the bitmap
     * arrives, or cleared again if loading fails. An empty value just leaves the icon cleared.
     */
    public void setIcon(final String url)
    {
        App.log().debug(this, "setIcon %s", url);
        if (context instanceof Activity)
        {
            final ActionBar ab = ((Activity) context).getSupportActionBar();
            if(ab!=null)
            {
                if (ResourceManager.isImageResource(url))
                {

                    ab.setIcon(ResourceManager.getImageResource(url));
                }
                else
                {

                    try
                    {
                        ab.setIcon(android.R.color.transparent);

                        if(StringUtils.isEmpty(url)) return;
                        App.log().debug(this, "setIcon failed - icon not a resource - attempting url loading - %s", url);
                        CmsApp.imageLoader(context).load(url).into(new Target()
                        {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                BitmapDrawable ic = new BitmapDrawable(context.getResources(), bitmap);
                                ab.setIcon(ic);
                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {

                                App.log().debug(this, "setIcon failed - icon url loading failed - clearing logo");
                                ab.setIcon(android.R.color.transparent);
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {

                            }
                        });
                    }
                    catch (Exception e)
                    {
                        App.log().error(this, e.getMessage());
                    }
                }
            }
            else
            {
                App.log().debug(this, "setIcon failed actionbar was null - %s", url);
            }

        }
    }


    /**
     * Falls back to the Activity's own title when there is no support action bar.
     */
    public void setTitle(String title)
    {

        App.log().debug(this, "setTitle %s", title);
        if (context instanceof Activity)
        {

            ActionBar actionBar = ((Activity) context).getSupportActionBar();
            if (actionBar != null)
            {

                actionBar.setTitle(title);
                actionBar.setDisplayShowTitleEnabled(true);
            }
            else
            {
                ((Activity) context).setTitle(title);
            }

        }

    }

    /**
     * Starts empty, so intercept returns false until interceptors are set.
     */
    private ArrayList<RouteInterceptor> interceptors = new ArrayList<>();

    /**
     * Probes the RouteState table with a lookup. If that throws, an empty row keyed "init" is
     * written. Errors from either step are only printed.
     */
    public static void init()
    {
        try
        {
            RouteState.get("init");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            try
            {
                App.log().info(NavigationController.class, "creating RouteState table..");
                RouteState.put("init", "");
            }
            catch (Exception ee)
            {
                ee.printStackTrace();
            }
        }

    }

    /**
     * Returns the controller registered for this context, or builds one with container id -1 and
     * the app config's routes. The constructor already stores it in contextMap. A context that is
     * a UiLifecycleController supplies the lifecycle events.
     */
    public static NavigationController from(Context context)
    {
        NavigationController navigationController = contextMap.get(context);
        if (navigationController == null)
        {
            navigationController = new NavigationController(context, -1, context instanceof UiLifecycleController ? (UiLifecycleController) context : null);
            contextMap.put(context, navigationController);
            navigationController.addRoutes(CmsApp.config().getRoutes());
        }
        return navigationController;
    }

    /**
     * Flags every history entry whose path equals the given one, compared in lower case. Flagged
     * entries are dropped on the next navigateBack. A null or empty path does nothing.
     */
    public void setShouldRemoveFlagForSection(String path)
    {
        if(StringUtils.isEmpty(path))
            return;

        int stackSize = navigationStack.size();
        for (int i = 0; i < stackSize; i++)
        {
            NavLocation navLoc = navigationStack.get(i);
            if(navLoc.path.toLowerCase().equals(path.toLowerCase()))
                navLoc.setShouldRemoveFromBackstack(true);
        }
    }

    /**
     * Checked in order by navigateTo; replaced wholesale by updateRoutes.
     */
    ArrayList<Route> routes = new ArrayList<>();

    /**
     * In-app history whose last element is the current location. It is kept apart from the
     * FragmentManager back stack, which this class never adds transactions to.
     */
    ArrayList<NavLocation> navigationStack = new ArrayList<>();

}
