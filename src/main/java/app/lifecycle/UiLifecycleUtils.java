/*
 * Attaches a lifecycle listener only when the given object is a UiLifecycleController; for any
 * other object no listener is attached and an error naming its class is logged.
 */
package app.lifecycle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UiLifecycleUtils {

    private static final Logger log = LoggerFactory.getLogger(UiLifecycleUtils.class);

    public static void addListener(Object o, UiLifecycle lifecycle) {
        if (o instanceof UiLifecycleController) {
            ((UiLifecycleController) o).addLifecycleListener(lifecycle);
        } else {
            log.error("activity listener not added - context does not implement ActivityLifecycleContainer {} this could be a potential memory leak!!!", o.getClass().getName());
        }
    }
}
