/*
 * Forwards activity and view window events to the ViewServer obtained for a context, and every
 * public method first checks the INTERNET permission. Activities can be reported in two ways: by
 * calling activityCreated, activityResumed and activityDestroyed by hand, or by calling
 * handleAllActivities once to register an application-wide callback that reports the same three
 * events. Once that callback is registered, the manual activity methods do nothing, so the same
 * activity is not added twice. The view-level methods forward whenever the permission is granted.
 */
package com.android.debug.hv;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ViewServerHelper {

  private static final String TAG = ViewServerHelper.class.getSimpleName();
  /**
   * Set after the tracker is registered; handleAllActivities reads it so that a second call does
   * not register another tracker.
   */
  private static final AtomicBoolean sActivityLifecycleCallbacksRegistered = new AtomicBoolean(false);
  private static ActivityLifecycleCallbacks sActivityLifecycleCallbacks;

  /**
   * Returns false and logs an error when the caller or this process lacks INTERNET; each public
   * method then returns without touching ViewServer.
   */
  private static boolean checkInternetPermission(Context context) {

    final int checkedPermission = context.checkCallingOrSelfPermission(Manifest.permission.INTERNET);

    if (checkedPermission != PackageManager.PERMISSION_GRANTED) {
      Log.e(TAG, "ViewServer requires INTERNET permission to be granted.");
      return false;
    }
    return true;

  }

  public static void activityCreated(Activity activity) {

    if (!checkInternetPermission(activity)) return;

    // Skipped once the tracker is registered, because its onActivityCreated already adds this
    // window.
    if (!sActivityLifecycleCallbacksRegistered.get()) {
      ViewServer.get(activity).addWindow(activity);
    }
  }

  public static void activityDestroyed(Activity activity) {

    if (!checkInternetPermission(activity)) return;

    if (!sActivityLifecycleCallbacksRegistered.get()) {
      ViewServer.get(activity).removeWindow(activity);
    }
  }

  public static void activityResumed(Activity activity) {

    if (!checkInternetPermission(activity)) return;

    if (!sActivityLifecycleCallbacksRegistered.get()) {
      ViewServer.get(activity).setFocusedWindow(activity);
    }
  }

  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  public static void handleAllActivities(Application application) {

    if (!checkInternetPermission(application)) return;

    // gracefully bail if below API 14 and ActivityLifecycleCallbacks is not available
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) return;

    if (!sActivityLifecycleCallbacksRegistered.get()) {
      sActivityLifecycleCallbacks = new ViewServerActivityLifecycleTracker();
      application.registerActivityLifecycleCallbacks(sActivityLifecycleCallbacks);
      sActivityLifecycleCallbacksRegistered.set(true);
    }
  }

  public static void addWindow(Context context, View view, String name) {
    if (!checkInternetPermission(context)) return;
    ViewServer.get(context).addWindow(view, name);
  }

  public static void removeWindow(Context context, View view) {
    if (!checkInternetPermission(context)) return;
    ViewServer.get(context).removeWindow(view);
  }

  public static void setFocusedWindow(Context context, View view) {
    if (!checkInternetPermission(context)) return;
    ViewServer.get(context).setFocusedWindow(view);
  }

  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  private static class ViewServerActivityLifecycleTracker implements ActivityLifecycleCallbacks {

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
      ViewServer.get(activity).addWindow(activity);
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
      ViewServer.get(activity).setFocusedWindow(activity);
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityDestroyed(Activity activity) {
      ViewServer.get(activity).removeWindow(activity);
    }
  }

}
