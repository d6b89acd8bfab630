/*
 * Runs itself as a single JUnit test, so Robolectric's runner sets up the application, then keeps
 * the launched activity alive while network replies and scheduled work settle. main() hands the
 * class to JUnitCore and turns the result into an exit status. launch() builds the intent with
 * intent(), pumps the main looper and MceScheduler until the wait ends, and reports through dump()
 * and screenshot(). The content server is stopped in a finally block whether the launch succeeds
 * or fails.
 */
package com.lanviro.ui.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import stubs.server.ContentServer;

/**
 * Starts the app under Robolectric outside surefire (not named *Test): News24App as
 * LaunchNews24App, which starts the content stand-in and points the app's service URL at it
 * first, then the manifest's LAUNCHER activity (or the intent given by -Dlaunch.component / -Dlaunch.action, -Dlaunch.data and
 * -Dlaunch.extras=key=value,key=value), lets the network answer (and the device run the MCE SDK's
 * alarms and jobs, MceScheduler), prints the view tree with its
 * texts and saves target/launch.png. -Dlaunch.wait=SECONDS sets how long it waits (default 8).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    public static void main(String[] args) {
        // what surefire's argLine sets for `mvn test`
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Going through JUnitCore matters: only the RobolectricTestRunner named in @RunWith sets
        // up the Android environment that launch() uses.
        Result result = new JUnitCore().run(AppLauncher.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        ContentServer server = LaunchNews24App.server();
        try {
            Context app = RuntimeEnvironment.getApplication();
            Intent intent = intent(app);
            Class<? extends Activity> cls =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();

            // The wait in milliseconds: with launch.wait unset, 1000 * 8 gives 8000 ms. Each pass
            // idles the looper, runs due MceScheduler work and sleeps 50 ms, so at most about 160
            // passes fit.
            long until = System.currentTimeMillis() + 1000L * Long.getLong("launch.wait", 8);
            while (System.currentTimeMillis() < until) {
                ShadowLooper.idleMainLooper();
                MceScheduler.runDue(app);
                Thread.sleep(50);
            }
            View root = activity.getWindow().getDecorView();
            System.out.println("Application: " + app.getClass().getName());
            System.out.println("Service URL: " + server.baseUrl());
            System.out.println("Launched: " + cls.getName() + " title=\"" + activity.getTitle() + "\"");
            System.out.println(dump(root, ""));
            System.out.println("Screenshot: " + screenshot(root).getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /** The intent from the system properties, else the manifest's LAUNCHER activity. */
    static Intent intent(Context app) {
        Intent intent;
        String component = System.getProperty("launch.component");
        String action = System.getProperty("launch.action");
        // A component takes precedence over the action, which may then be null, giving an intent
        // with no action. A value with a slash is read as package/class; without one, it is a
        // class in the app's own package.
        if (component != null) {
            intent = new Intent(action);
            intent.setComponent(component.contains("/") ? ComponentName.unflattenFromString(component)
                    : new ComponentName(app.getPackageName(), component));
        } else if (action != null) {
            intent = new Intent(action);
            intent.setPackage(app.getPackageName());
        } else {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (intent == null) throw new AssertionError("no LAUNCHER activity in the manifest");
        }
        String data = System.getProperty("launch.data");
        if (data != null) intent.setData(Uri.parse(data));
        String extras = System.getProperty("launch.extras");
        if (extras != null) {
            // Each pair splits at its first '=', so values may contain '='. Pairs with no '=' or
            // an empty key (eq <= 0) are skipped, and every value goes in as a string: a=1,b=x=y
            // gives a="1" and b="x=y".
            for (String pair : extras.split(",")) {
                int eq = pair.indexOf('=');
                if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        // An intent built from launch.action alone has no component, so it is resolved here
        // because launch() needs the class name. If nothing matches, resolveActivity returns null
        // and this line throws.
        if (intent.getComponent() == null) {
            intent.setComponent(app.getPackageManager().resolveActivity(intent, 0).getComponentInfo().getComponentName());
        }
        return intent;
    }

    static File screenshot(View root) throws Exception {
        // Math.max(1, ...) keeps createBitmap from getting a zero size when the decor view was
        // never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/launch.png");
        file.getParentFile().mkdirs();
        OutputStream os = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } finally {
            os.close();
        }
        return file;
    }

    static String dump(View v, String indent) {
        StringBuilder sb = new StringBuilder(indent).append(v.getClass().getSimpleName());
        // Only positive ids are looked up; a lookup that throws a RuntimeException just leaves the
        // name out.
        if (v.getId() > 0) {
            try { sb.append(" #").append(v.getResources().getResourceEntryName(v.getId())); }
            catch (RuntimeException ignored) { }
        }
        if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append('"');
        sb.append(" [").append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v.getVisibility() != View.VISIBLE) sb.append(" (not visible)");
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Recurses with two more spaces of indent per level, so the printed tree shows the
            // nesting.
            for (int i = 0; i < g.getChildCount(); i++) sb.append('\n').append(dump(g.getChildAt(i), indent + "  "));
        }
        return sb.toString();
    }
}
