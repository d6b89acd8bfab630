// Stand-in for Romain Guy's ViewServer (not served by Maven Central): the debug hierarchy server. It keeps the
// registered windows and the focused one in memory; no socket is opened.
package com.android.debug.hv;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class ViewServer {

    private static ViewServer sServer;

    private final Map<View, String> mWindows = new HashMap<View, String>();
    private View mFocusedWindow;

    private ViewServer() {
    }

    /**
     * The context goes unused in this stub, and the same in-memory instance always comes back; the
     * library's get reads the app's info from the context to choose between a no-op server and a
     * started socket server.
     */
    public static synchronized ViewServer get(Context context) {
        if (sServer == null) {
            sServer = new ViewServer();
        }
        return sServer;
    }

    public void addWindow(Activity activity) {
        String name = activity.getTitle().toString();
        if (name.length() == 0) {
            name = activity.getClass().getCanonicalName() + "/0x" + System.identityHashCode(activity);
        } else {
            name += "(" + activity.getClass().getCanonicalName() + ")";
        }
        addWindow(activity.getWindow().getDecorView(), name);
    }

    public void removeWindow(Activity activity) {
        removeWindow(activity.getWindow().getDecorView());
    }

    public synchronized void addWindow(View view, String name) {
        mWindows.put(view.getRootView(), name);
    }

    public synchronized void removeWindow(View view) {
        View rootView = view.getRootView();
        mWindows.remove(rootView);
        if (mFocusedWindow == rootView) {
            mFocusedWindow = null;
        }
    }

    public void setFocusedWindow(Activity activity) {
        setFocusedWindow(activity.getWindow().getDecorView());
    }

    public synchronized void setFocusedWindow(View view) {
        mFocusedWindow = view == null ? null : view.getRootView();
    }
}
