package app.lifecycle;

/**
 * A simplified implementation of the UiLifecycle interface, in which all methods
 * have empty implementations. This is useful if you only want to implement a
 * small number of lifecycle methods without needing to provide empty
 * implementations of all of the other methods.
 */
public class SimpleLifecycle implements UiLifecycle {

    /**
     * Every callback here does nothing. A subclass overrides only the events it handles and
     * inherits the no-op for the rest.
     */
    public void onCreate(UiLifecycleController activity) {
    }

    public void onResume(UiLifecycleController activity) {
    }

    public void onSaveState(UiLifecycleController activity) {
    }

    public void onVisibilityChanged(UiLifecycleController activity, boolean visible) {
    }

    public void onPause(UiLifecycleController activity) {
    }

    public void onStop(UiLifecycleController activity) {
    }

    public void onDestroy(UiLifecycleController activity) {
    }

    public void onStart(UiLifecycleController activity) {
    }
}
