package com.lanviro.ui.core;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/** Runs the app's main looper until a condition holds, while answers arrive on other threads. */
public final class MainLooper {

    private MainLooper() {
    }

    /** Fails after a minute. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // One minute, idling the main looper every 20 ms.
        long until = System.currentTimeMillis() + 60000;
        while (!condition.call() && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Checks once more after the loop, so a condition that became true at the deadline still
        // passes.
        assertTrue("timed out", condition.call());
    }
}
