/*
 * Default navigation route, deserialized from configuration through Jackson, whose methods receive
 * the NavigationController. route() merges configured fragArgs into the incoming bundle, stores
 * the bundle as the current args, and sets the controller's title and icon. createView() or
 * onReuseView() then gives those args to a new or reused fragment, nesting any saved state under
 * "$state". Subclasses build their own argument bundle and then call route() here.
 */
package com.miritix.ui.config;

import android.os.Bundle;
import android.util.Log;

import app.StringUtils;

import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.ui.nav.NavigationController;
import com.miritix.ui.nav.Route;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.HashMap;
import java.util.Map;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@type",defaultImpl = BaseRoute.class )
public class BaseRoute implements Route {

    private String route;
    private String type;
    private Expression icon= Expression.Empty;
    protected Expression text = Expression.Empty;
    /**
     * The default title is the expression "#{text}" bound to this route. route() evaluates it
     * against this route on each navigation.
     */
    private Expression title = new Expression("#{text}").bind(this);
    private boolean updateTitle = true;
    private boolean updateIcon  = true;
    /**
     * WebViewFragment unless configured. createView also returns a new WebViewFragment when
     * instantiation fails.
     */
    private Class<?> fragmentClass = WebViewFragment.class;
    private Bundle currentArgs;
    private boolean reusable;
    private String reuseKey;
    private boolean addToBackStack=true;
    /**
     * Package-visible and replaced as a whole by setFragArgs. An empty map leaves the incoming
     * args untouched in route().
     */
    Map<String, String> fragArgs = new HashMap<>();

    public boolean isUpdateIcon() {
        return updateIcon;
    }

    public void setUpdateIcon(boolean updateIcon) {
        this.updateIcon = updateIcon;
    }

    @Override
    public boolean route(NavigationController controller, String route, Bundle args) throws Exception {

        // A null args becomes a new Bundle only when fragArgs has entries. Otherwise it stays null
        // and createView creates one later. Configured values overwrite keys of the same name
        // already in args.
        if(!fragArgs.isEmpty())
        {
            if(args==null)
                args = new Bundle();
            for(Map.Entry<String,String> entry : fragArgs.entrySet())
            {
                args.putString(entry.getKey(),entry.getValue());
            }
        }
        try
        {
            // Stored before the title and icon updates, so the current args are kept even when
            // those throw and route returns false.
            setCurrentArgs(args);

            // A null title, or updateTitle set to false, leaves the controller's title as it was.
            if(title!=null && isUpdateTitle())
            {
                controller.setTitle(title.eval(this));
            }

            if(icon !=null && isUpdateIcon())
            {
                controller.setIcon(getIcon());
            }
            return true;
        } catch(Exception e)
        {
            // Exceptions from the title or icon update are logged and reported as false rather
            // than thrown to the caller.
            App.log().error(this, e);
        }

        return false;
    }

    @Override
    public boolean isMatch(NavigationController nav, String curRoute, Bundle currentArgs) {

        App.log().debug(this,"isMatch %s %s", route, curRoute);
        // Exact, case-sensitive comparison with the configured route name. The current args are
        // not considered.
        return route.equals(curRoute);
    }

    @Override
    public String getRoute() {
        return route;
    }

    protected void setRoute(String route) {
        this.route = route;
    }

    /**
     * Evaluates the text expression on every call. It stays Expression.Empty until setText is
     * called.
     */
    public String getText() {
        return text.eval();
    }

    public void setText(String s) {
        this.text = new Expression(s).bind(this);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Class<?> getFragmentClass() {
        return fragmentClass;
    }

    public void setFragmentClass(Class<?> fragmentClass) {
        this.fragmentClass = fragmentClass;
    }

    public String getIcon() {
        return icon.eval();
    }

    public void setIcon(String s) {
        this.icon = new Expression(s).bind(this);
    }



    public Expression getTitle() {return title;}
    public void setTitle(Expression title) {
        this.title = title;
    }


    public boolean isUpdateTitle() {
        return updateTitle;
    }

    public void setUpdateTitle(boolean updateTitle) {
        this.updateTitle = updateTitle;
    }

    @Override
    public void activate(Fragment fragment, Bundle state,NavigationController controller) {

    }

    @Override
    public boolean beforeLeave(NavigationController controller, Fragment current, Route next, boolean byUser) {
        return true;
    }

    public Bundle getCurrentArgs() {
        return currentArgs;
    }

    public void setCurrentArgs(Bundle currentArgs) {
        this.currentArgs = currentArgs;
    }

    @Override
    public boolean isReusable() {
        // views are never reused on low-memory devices
        if(App.isLowMemDevice())
            return false;
        return reusable;
    }

    public void init() {

    }

    public void setReusable(boolean reusable) {
        this.reusable = reusable;
    }

    /**
     * Takes a class name from configuration. If the class cannot be loaded, the error is logged
     * and the previous fragment class stays.
     */
    public void setFragClass(String url)
    {
        try {
            setFragmentClass(Class.forName(url));
        } catch(ClassNotFoundException e)
        {
            Log.e(BaseRoute.class.getName(),"failed to setFragClass "+url +" Not found",e);
        }
    }

    public String getFragClass()
    {
        return getFragmentClass().getName();
    }

    public Map<String, String> getFragArgs() {
        return fragArgs;
    }

    public void setFragArgs(Map<String, String> args) {
        this.fragArgs = args;
    }

    @Override
    public Fragment createView(Bundle state) {
        try {
            // Needs an accessible no-argument constructor. Any failure, including a class that is
            // not a Fragment, prints the stack trace and falls through to a WebViewFragment
            // created without arguments.
            Fragment fragment = (Fragment)getFragmentClass().newInstance();
            if(currentArgs ==null)
                currentArgs = new Bundle();
            if(state!=null && state!=currentArgs)
            {
                // if not same, keep the saved state inside currentArgs
                currentArgs.putBundle("$state", state);
            }
            fragment.setArguments(currentArgs);
            return fragment;

        }catch(Exception e)
        {
            e.printStackTrace();
        }
        return new WebViewFragment();
    }

    @Override
    public void onReuseView(Fragment frame, Bundle state) {
         // Merges saved state the same way createView does. A bundle created here is not stored
         // back into currentArgs.
         Bundle args = getCurrentArgs();
        if(args ==null)
            args = new Bundle();
        if(state!=null && args!=state)
            args.putBundle("$state", state);
        frame.setArgs(args);
    }

    @Override
    public String getReuseKey() {
        // Falls back to the route name when no reuse key is configured, so by default reusable
        // views are keyed per route.
        return StringUtils.isEmpty(reuseKey)?getRoute(): reuseKey;
    }

    public void setReuseKey(String reuseKey) {
        this.reuseKey = reuseKey;
    }

    @Override
    public boolean getAddToBackStack() {
        return addToBackStack;
    }

    @Override
    public void saveState(Bundle state, Fragment fragment) {
        // With a null fragment the state bundle is left unchanged.
        if(fragment!=null) {
            fragment.onSaveInstanceState(state);
        }
    }

    public boolean recycle(NavigationController controller) {
        return false;
    }

    public void setAddToBackStack(boolean addToBackStack) {
        this.addToBackStack = addToBackStack;
    }
    @Override
    public String toString() {
        // Returns the route name, which is null when none was configured.
        return getRoute();
    }
}
