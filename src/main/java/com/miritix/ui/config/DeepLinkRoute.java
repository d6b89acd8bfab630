/*
 * Opens another app from navigation. If the configured package is installed, it is launched. If it
 * is not installed and no URL is configured, the store page opens. Otherwise WebViewRoute handles
 * the route and shows the URL. hasUi reports a UI only when the package is missing, matching the
 * branches in route where no screen of its own is produced.
 */
package com.miritix.ui.config;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import app.StringUtils;

import com.miritix.app.App;
import com.miritix.ui.nav.NavigationController;
import com.miritix.ui.nav.TransientRoute;

public class DeepLinkRoute extends WebViewRoute implements TransientRoute {

    public static final String ROUTE = "deeplink";

    String appPackage;

    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    @Override
    public boolean route(NavigationController controller, String route, Bundle args) throws Exception {

        // hasUi runs the install check again, so each method reads the package state at the moment
        // it is called.
        if(isPackageInstalled(appPackage, App.instance()))
        {

            openPackage(appPackage,App.instance());
            return true;
        }
        // The store branch starts the activity from the current Activity, while launching the
        // package uses the application instance.
        if(StringUtils.isEmpty(getUrl()))
        {
            openStore(appPackage, App.currentActivity());
            return true;
        }
        return super.route(controller, route, args);
    }

    public static void openPackage(String appPackage,Context c){
        Intent intent=new Intent();
        PackageManager pm =c.getPackageManager();
        Intent appStartIntent =pm.getLaunchIntentForPackage(appPackage);
        appStartIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        c.startActivity(appStartIntent);
    }
    public static boolean isPackageInstalled(String packagename, Context context) {
        // A null or empty package name counts as not installed, so hasUi is true and route never
        // tries to launch it.
        if(StringUtils.isEmpty(packagename))
            return false;
        PackageManager pm = context.getPackageManager();
        try {
            // The lookup throws NameNotFoundException for a package that is not installed, which
            // is mapped to false.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    @Override
    public boolean hasUi() {
        return !isPackageInstalled(appPackage,App.instance());
    }

    public static void openStore(String appPackage,Context context){
        try {
            // Tries the market: scheme first. When no app can handle it, the catch opens the web
            // store page for the same package id instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage)));
        }catch (ActivityNotFoundException e){
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackage)));
        }
    }
}
