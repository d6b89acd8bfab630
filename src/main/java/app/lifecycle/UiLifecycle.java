package app.lifecycle;

/**
 * Lifecycle events of a screen (an activity or fragment), passed the controller that owns it.
 */
public interface UiLifecycle {

    void onCreate(UiLifecycleController controller);

    void onStart(UiLifecycleController controller);

    void onResume(UiLifecycleController controller);

    void onPause(UiLifecycleController controller);

    void onStop(UiLifecycleController controller);

    void onDestroy(UiLifecycleController controller);

    void onSaveState(UiLifecycleController controller);

    void onVisibilityChanged(UiLifecycleController controller, boolean visible);
}
