package com.miritix.app;

/**
 * The app's log; the source is a tag string, a class or the object logging.
 */
public interface AppLog {

    /**
     * Only switches debug output; info, warn and error don't depend on it.
     */
    void setDebug(boolean debug);

    void debug(Object source, String message, Object... data);

    void info(Object source, String message, Object... data);

    void warn(Object source, String message, Object... data);

    void warn(Object source, Throwable ex);

    void error(Object source, String message, Object... data);

    void error(Object source, Throwable ex);

    /**
     * Overload for an exception with its own message; data go with the message as in the other
     * overloads.
     */
    void error(Object source, Throwable ex, String message, Object... data);
}
