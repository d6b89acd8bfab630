package com.ibm.mce.sdk.api.notification;

import com.ibm.mce.sdk.notification.MceNotificationActionImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Notification action handlers by action type. The SDK's own handler serves the built-in types
 * (url, dial, openApp, custom) and any type nobody registered.
 */
public class MceNotificationActionRegistry {

    private static final MceNotificationAction DEFAULT_ACTION = new MceNotificationActionImpl();
    /**
     * Guarded by synchronizing on the map itself, so registering and looking up from different
     * threads don't race.
     */
    private static final Map<String, MceNotificationAction> REGISTRY = new HashMap<String, MceNotificationAction>();

    public static void registerNotificationAction(String type, MceNotificationAction action) {
        synchronized (REGISTRY) {
            // Passing null unregisters the type, so later lookups fall back to the default
            // handler.
            if (action == null) {
                REGISTRY.remove(type);
            } else {
                REGISTRY.put(type, action);
            }
        }
    }

    public static MceNotificationAction getNotificationAction(String type) {
        synchronized (REGISTRY) {
            MceNotificationAction action = REGISTRY.get(type);
            // Never returns null: unregistered types, and a null type, get the SDK's own handler.
            return action != null ? action : DEFAULT_ACTION;
        }
    }
}
