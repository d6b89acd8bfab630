/*
 * Holds the app's configuration: the no-argument constructor fills most fields from
 * News24ConfigHardCode, while the sidebar, routes and feedback address are set by callers through
 * plain setters. The service URL can be overridden from app preferences. getInitialRoute walks the
 * sidebar items to pick the first usable route and remembers that item, so getRoutableItemTracking
 * returns a value only after getInitialRoute has found a match.
 */
package com.lanviro.ui.core;

import android.util.Log;

import android24.ui.collectionview.TemplateService;

import app.StringUtils;

import com.miritix.ScoopEventLogger;
import com.miritix.app.App;
import com.miritix.ui.AppConfigActivity;
import com.miritix.ui.Sidebar;
import com.miritix.ui.cms.CmsAppConfig;
import com.miritix.ui.nav.Route;
import com.lanviro.widgets.WidgetConfig;
import com.evsalin.WeatherConfig;

import java.util.ArrayList;
import java.util.List;

public class News24Config extends CmsAppConfig {
    private static final String TAG = "News24Config";
    static boolean didInitialTracking;
    private ScoopEventLogger.ConfigEntry scoopEventLogger;
    private Sidebar.Config sidebarConfig;
    private News24Routes routes;
    private TemplateService templateService;
    private WeatherConfig weatherConfig;
    private WidgetConfig widgetConfig;
    private Sidebar.RoutableItem routableItemTracking;
    private String appFeedbackEmail;


    public News24Config() {
        // apply sets weather, analytics, ads, widgets and templates in that order. An exception at
        // any step stops the remaining steps, is logged and is then swallowed, so the object is
        // still constructed but the later fields stay null.
        try {
            Log.i("x-cfg", "init");
            News24ConfigHardCode.apply(this);
            Log.i("x-cfg", "init-complete");
        } catch (Exception ex) {
            Log.e("x-cfg", ex.getMessage(), ex);
            ex.printStackTrace();
        }
    }


    public ScoopEventLogger.ConfigEntry getScoopEventLogger() {
        return scoopEventLogger;
    }


    public void setScoopEventLogger(ScoopEventLogger.ConfigEntry scoopEventLogger) {
        this.scoopEventLogger = scoopEventLogger;
    }


    public WidgetConfig getWidgetConfig() {
        return widgetConfig;
    }


    public void setWidgetConfig(WidgetConfig widgetConfig) {
        this.widgetConfig = widgetConfig;
    }


    public Sidebar.Config getSidebar() {
        return sidebarConfig;
    }


    public void setSidebar(Sidebar.Config sidebarConfig) {
        this.sidebarConfig = sidebarConfig;
    }


    @Override
    public News24Routes getRoutes() {
        return routes;
    }


    public void setRoutes(News24Routes routes) {
        this.routes = routes;
    }


    @Override
    public String servicePassword() {
        return "SERVICE_PASSWORD_PLACEHOLDER";
    }


    @Override
    public String serviceUsername() {
        return "Android_News24";
    }


    public TemplateService getTemplateService() {
        return templateService;
    }


    public void setTemplateService(TemplateService templateService) {
        this.templateService = templateService;
    }


    public WeatherConfig getWeatherConfig() {
        return weatherConfig;
    }


    public void setWeatherConfig(WeatherConfig weatherConfig) {
        this.weatherConfig = weatherConfig;
    }


    @Override
    public String svcUrl() {
        // A non-empty override stored under PREFS_SVCURL_OVERRIDE wins; an empty or absent value
        // falls back to the fixed default URL.
        if(StringUtils.isNotEmpty(App.prefs().get(AppConfigActivity.PREFS_SVCURL_OVERRIDE, ""))) {
            return App.prefs().get(AppConfigActivity.PREFS_SVCURL_OVERRIDE, "http://service.example/");
        }
        return "http://service.example/";
    }
    /**
     * sidebarConfig is dereferenced directly, so setSidebar must be called before this method or
     * getInitialRoute.
     */
    public ArrayList<Sidebar.Item> getSideBarItems(){
        return sidebarConfig.getItems();
    }

    /**
     * routes is dereferenced directly, so setRoutes must have run first.
     */
    public List<Route> getRoutesList(){
        return routes.getRoutes();
    }

    /**
     * Returns the route of the first RoutableItem whose route is non-empty and not "search", and
     * stores that item in routableItemTracking. For example, the items [search item, route
     * "search", route "news"] yield "news". With no match it returns "" and leaves
     * routableItemTracking unchanged.
     */
    public String getInitialRoute(){
        for(Sidebar.Item item:getSideBarItems()){
            if(item instanceof Sidebar.RoutableItem){
                Sidebar.RoutableItem routableItem = (Sidebar.RoutableItem) item;
                if(!StringUtils.isEmpty(routableItem.getRoute()) && !routableItem.getRoute().equals("search")){
                    routableItemTracking = routableItem;
                    return routableItem.getRoute();
                }
            }
        }
        return "";
    }

    public Sidebar.RoutableItem getRoutableItemTracking(){
        return routableItemTracking;
    }

    public String getAppFeedbackEmail() {
        return appFeedbackEmail;
    }

    public void setAppFeedbackEmail(String appFeedbackEmail) {
        this.appFeedbackEmail = appFeedbackEmail;
    }
}
