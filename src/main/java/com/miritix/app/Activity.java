/*
 * A base activity that builds its argument object, runs injection and forwards each lifecycle
 * callback to a LifecycleWrapper of UI lifecycle listeners. onCreate injects services, takes args
 * from the saved state or the intent extras, and wraps them in a builder made by reflection from
 * builderClass. It then calls init to set the annotated layout and creates three
 * configuration-update event listeners. Those listeners are subscribed in onResume and removed in
 * onPause, and they show or hide a progress dialog on the UI thread only while the activity is
 * running. It also keeps a per-activity service map and helpers for replacing, pushing and popping
 * fragments.
 */
package com.miritix.app;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.EventBus;
import app.lifecycle.LifecycleWrapper;
import app.lifecycle.UiLifecycle;
import app.lifecycle.UiLifecycleController;

import com.android.debug.hv.ViewServer;
import com.miritix.InjectionUtils;
import com.miritix.Layout;
import com.miritix.R;
import com.miritix.Ui;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class Activity extends AppCompatActivity implements UiLifecycleController {

  private static final String TAG = Activity.class.getSimpleName();
  private static final String KEY_ARGS = "activity.args";

  /**
   * Set true in onSaveInstanceState and cleared in onResume; pushFragment refuses to commit while
   * it is true.
   */
  protected boolean _savedInstanceState;
  /**
   * onSupportContentChanged injects the activity only once this is true, and it is set before init
   * calls setContentView.
   */
  private boolean created;
  /**
   * Keyed by class name or by a custom name; registering again under the same key replaces the
   * earlier service.
   */
  Map<String, Object> services = new HashMap<>();
  boolean running = false;
  InputMethodManager imm = null;
  /**
   * Created through createArgs from builderClass, which must have a public constructor taking a
   * Bundle.
   */
  private BaseBuilder args = null;
  private Class<?> builderClass = BaseBuilder.class;
  LifecycleWrapper lifecycle = new LifecycleWrapper();

  private EventBus.Listener configUpdateInitListener;
  private EventBus.Listener configUpdateCompleteListener;
  private EventBus.Listener configUpdateErrorListener;

  /**
   * Static and shared by all instances: it holds the most recently created activity, and
   * setFragment uses it instead of this.
   */
  private static WeakReference<Activity> wrActivity;

  private ProgressDialog progressDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    debug("onCreate");
    beforeInit();
    created = true;
    wrActivity = new WeakReference<Activity>(this);
    // n.b. another order issue
    // we need to inject services just ahead of injecting the activity itself....

    InjectionUtils.injectServices(this, App.instance(), AppCompatActivity.class);

    // Saved state wins over intent extras: its KEY_ARGS bundle if present, otherwise the whole
    // saved bundle. An empty Bundle is used when neither exists, so createArgs never gets null
    // from here.
    Bundle args = getIntent().getExtras();
    if (savedInstanceState != null) {
      App.log().debug(this, "loading args from saved state");
      if (savedInstanceState.containsKey(KEY_ARGS)) {
        App.log().debug(this, "loading args from saved state bundle prop");
        args = savedInstanceState.getBundle(KEY_ARGS);
      } else {
        args = savedInstanceState;
      }
    }
    if (args == null) {
      args = new Bundle();
    }
    setArgs(args);
    // init runs after setArgs, so args() is already set when it runs.
    init(savedInstanceState);
    if (App.instance().getActivityListener() != null) {
      App.log().debug(this, "lifecycles %s", App.instance().getActivityListener().getLifecycles().size());
      for (UiLifecycle cycle : App.instance().getActivityListener().getLifecycles()) {
        App.log().debug(this, "lifecycles %s", cycle);
      }
      // The app-wide activity listener is added before lifecycle.onCreate, so it receives this
      // first onCreate.
      lifecycle.add(App.instance().getActivityListener());
    }
    lifecycle.onCreate(this);

    // configuration update listeners
    configUpdateInitListener = new EventBus.Listener() {
      @Override
      public void onEvent(String eventName, Object data) {
        // The dialog work is posted to the UI thread and dropped if, by the time it runs, the
        // activity has paused or is finishing.
        Ui.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (!isRunning() || isFinishing()) {
              return;
            }
            showConfigUpdateMessage(true);
          }
        });
      }
    };

    configUpdateErrorListener = new EventBus.Listener() {
      @Override
      public void onEvent(String eventName, Object data) {
        Ui.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (!isRunning() || isFinishing()) {
              return;
            }
            showConfigUpdateMessage(false);
          }
        });
      }
    };

    configUpdateCompleteListener = new EventBus.Listener() {
      @Override
      public void onEvent(String eventName, Object data) {
        Ui.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (!isRunning() || isFinishing()) {
              return;
            }
            postConfigUpdate();
          }
        });
      }
    };
  }

  public void debug(String msg, Object... args) {
    App.log().debug(this, msg, args);
  }

  // Shows or dismisses the progress dialog with the configuration update message
  protected void showConfigUpdateMessage(boolean show) {
    // The hide path dismisses the dialog but keeps the reference; a later show replaces it.
    if (!show) {
      if (progressDialog != null) {
        progressDialog.dismiss();
      }
      return;
    } else {
      // A new dialog is made on every show; an earlier one still showing is dismissed first.
      hideConfigUpdateMessageIfShowing();
      progressDialog = new ProgressDialog(this, R.style.AlertConfigUpdate);
      String title = getResources().getString(R.string.config_update_title);
      String message = getResources().getString(R.string.config_update_message);
      progressDialog.setTitle(title);
      progressDialog.setMessage(message);
      progressDialog.setCancelable(false);
      // Below Lollipop the dialog's window background is made transparent before showing.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        if (progressDialog.getWindow() != null) {
          progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
      }
      progressDialog.show();
      App.log().debug(TAG, "CONFIG UPDATING!");
    }

  }

  // Invoked when the configuration update has finished
  protected void postConfigUpdate() {
    hideConfigUpdateMessageIfShowing();
    App.log().debug(TAG, "CONFIG UPDATED!");
  }

  private void hideConfigUpdateMessageIfShowing() {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

  public void registerService(Object service) {
    // Keyed by the runtime class name, so service(Class) finds it only when asked with that exact
    // class, not a supertype or interface.
    services.put(service.getClass().getName(), service);
  }

  public void registerService(String n, Object service) {
    services.put(n, service);
  }

  @SuppressWarnings("unchecked")
  public <T> T service(String n, Class<T> clzz) {
    // Unchecked cast: a stored value of another type fails with ClassCastException only where the
    // caller uses the result.
    if (services.containsKey(n)) {
      return (T) services.get(n);
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  public <T> T service(Class<T> clzz) {
    if (services.containsKey(clzz.getName())) {
      return (T) services.get(clzz.getName());
    }
    return null;
  }

  public ActionBar actionBar() {
    return getSupportActionBar();
  }

  protected void beforeInit() {
  }

  protected void init(Bundle savedInstanceState) {
    if (App.instance() != null && App.config().viewServerEnabled()) {
      ViewServer.get(this).addWindow(this);
    }
    int layoutId = getLayout();
    if (layoutId > -1) {
      setContentView(layoutId);
    }
  }

  public void log(String msg, Object... params) {
    App.log().debug(this, msg, params);
  }

  @Override
  protected void onResume() {
    super.onResume();
    debug("onResume");
    // Cleared on resume, so pushFragment works again once the activity is back in front after its
    // state was saved.
    _savedInstanceState = false;
    running = true;
    if (App.config().viewServerEnabled()) {
      ViewServer.get(this).setFocusedWindow(this);
    }
    lifecycle.onResume(this);

    Log.d(TAG, "APPCONFIG - Adding update listener");
    // Subscribed only while resumed; onPause unsubscribes these same listener instances.
    App.events().on("app.config.init", this.configUpdateInitListener);
    App.events().on("app.config.update.complete", this.configUpdateCompleteListener);
    App.events().on("app.config.error", this.configUpdateErrorListener);

      App.instance().onResume();
  }

  public boolean isRunning() {
    return this.running;
  }

  @Override
  protected void onPause() {
    // The dialog is dismissed before running turns false, so no config dialog stays up past the
    // resumed state.
    hideConfigUpdateMessageIfShowing();
    debug("onPause");
    running = false;
    super.onPause();
    lifecycle.onPause(this);
    Log.d(TAG, "APPCONFIG - Removing update listener");
    App.events().un("app.config.init", this.configUpdateInitListener);
    App.events().un("app.config.update.complete", this.configUpdateCompleteListener);
    App.events().un("app.config.error", this.configUpdateErrorListener);
  }

  @Override
  protected void onStart() {
    // App.onActivityStart runs before super.onStart, and onStop likewise calls App.onActivityStop
    // first.
    App.onActivityStart(this);
    super.onStart();
    debug("onStart");
    App.currentActivity(this);
    lifecycle.onStart(this);
  }

  @Override
  protected void onStop() {
    App.onActivityStop(this);
    debug("onStop");
    super.onStop();
    hideConfigUpdateMessageIfShowing();
    lifecycle.onStop(this);
  }

  @Override
  public void onSupportContentChanged() {
    debug("onContentChanged");
    if (created) {
      InjectionUtils.injectActivity(this);
    }
    // A Toolbar with the action_bar id becomes the support action bar; any other view type under
    // that id is left alone.
    View toolbarView = findViewById(R.id.action_bar);
    if (toolbarView != null) {
      if (toolbarView instanceof Toolbar) {
        setSupportActionBar((Toolbar) toolbarView);
      }
    }
  }

  public boolean savedInstanceState() {
    return _savedInstanceState;
  }

  public InputMethodManager getInputMethodManager() {
    if (imm == null) {
      // Looked up once from the application context and then cached.
      imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
    return imm;
  }

  @Override
  protected void onDestroy() {
    debug("onDestroy");
    super.onDestroy();

    if (App.config().viewServerEnabled()) {
      ViewServer.get(this).removeWindow(this);
    }
    lifecycle.onDestroy(this);
  }

  @SuppressLint("InlinedApi")
  public void setFragment(int container, Fragment fragment, String tag) {
    // Uses the static reference, so the transaction runs on the most recently created activity,
    // which may not be this one. Nothing happens if that activity was collected or is finishing.
    final Activity activity = wrActivity.get();
    if (activity == null || activity.isFinishing()) {
      return;
    }
    log("SetFragment");
    FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
    // Unlike pushFragment, this replace may run after state was saved, because of
    // commitAllowingStateLoss, and it is not added to the back stack.
    ft.replace(container, fragment, tag).commitAllowingStateLoss();
  }

  @SuppressLint("InlinedApi")
  public void pushFragment(int container, Fragment fragment, String tag) {
    // A plain commit after onSaveInstanceState throws, so the push is logged and dropped instead.
    if (_savedInstanceState) {
      App.log().warn(this, "ignoring push fragment %s - instance state already been saved..", fragment.getClass().getName());
      return;
    }
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
    ft.replace(container, fragment, tag).addToBackStack(null);

    ft.commit();
  }

  public void popFragment() {
    FragmentManager fm = getSupportFragmentManager();
    if (fm.getBackStackEntryCount() > 0) {
      log("popping backstack");
      try {
        // Pops synchronously so the options menu is invalidated after the fragment change; any
        // exception is only printed.
        fm.popBackStackImmediate();
        supportInvalidateOptionsMenu();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Set first, so pushFragment is blocked from this point on.
    _savedInstanceState = true;
    super.onSaveInstanceState(outState);
    debug("onSaveInstanceState");
    if (getArgs() != null) {
      App.log().debug(this, "onSaveInstanceState saving args");
      // Stored under KEY_ARGS so onCreate can tell it apart from the rest of the saved bundle.
      Bundle cpy = getArgs().bundle();
      outState.putBundle(KEY_ARGS, cpy);
    }
    lifecycle.onSaveState(this);
  }

  public BaseBuilder getArgs() {
    return args;
  }

  public BaseBuilder args() {
    return getArgs();
  }

  public Class<?> getBuilderClass() {
    return builderClass;
  }

  protected BaseBuilder createArgs(Bundle init) {
    try {
      // Any failure, such as a missing public Bundle constructor or a class that is not a
      // BaseBuilder, becomes a RuntimeException, which during onCreate stops the activity from
      // being created.
      Constructor<?> ctor = getBuilderClass().getConstructor(Bundle.class);
      return (BaseBuilder) ctor.newInstance(init);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public void setArgs(Bundle args) {
    this.args = createArgs(args);
  }

  /**
   * Only later setArgs calls use the new class. onCreate calls setArgs right after beforeInit, so
   * a subclass must set this in beforeInit or earlier to affect the first args.
   */
  public void setBuilderClass(Class<?> builderClass) {
    this.builderClass = builderClass;
  }

  @Override
  public void onBackPressed() {
    debug("onBackPess");
    super.onBackPressed();
  }

  @Override
  public void onLowMemory() {
    debug("onLowMemory");
    super.onLowMemory();
  }

  @SuppressWarnings("rawtypes")
  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
    debug("onActivityResult");
    // Every fragment that implements ActivityResultListener gets the result before the super call.
    for (android.support.v4.app.Fragment fragment : getSupportFragmentManager().getFragments()) {
      if (fragment instanceof ActivityResultListener) {
        ((ActivityResultListener) fragment).onActivityResult(requestCode, resultCode, intent);
      }
    }
    super.onActivityResult(requestCode, resultCode, intent);
  }

  @Override
  protected void onRestart() {
    debug("onRestart");
    super.onRestart();

  }

  @Override
  public void addLifecycleListener(UiLifecycle cycle) {
    lifecycle.add(cycle);
  }

  @Override
  public boolean removeLifecycleListener(UiLifecycle cycle) {
    return lifecycle.removeLifecycleListener(cycle);
  }

  public int getLayout() {
    // Returns -1 when no @Layout annotation is found, and init then leaves the content view unset.
    Layout layout = InjectionUtils.getAnnotation(getClass(), Layout.class, Activity.class);
    if (layout != null) {
      return InjectionUtils.getLayoutId(layout);
    }
    return -1;
  }
}
