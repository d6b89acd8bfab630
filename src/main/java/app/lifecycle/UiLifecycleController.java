package app.lifecycle;

/**
 * Something with a lifecycle that others can listen to.
 */
public interface UiLifecycleController {

    void addLifecycleListener(UiLifecycle lifecycle);

    boolean removeLifecycleListener(UiLifecycle lifecycle);
}
