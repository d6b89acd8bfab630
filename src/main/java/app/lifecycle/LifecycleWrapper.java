package app.lifecycle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A lifecycle that passes every event on to the lifecycles added to it, in the order added.
 */
public class LifecycleWrapper implements UiLifecycle, UiLifecycleController {

    private final List<UiLifecycle> lifecycles = new CopyOnWriteArrayList<UiLifecycle>();

    public LifecycleWrapper() {
    }

    public LifecycleWrapper(UiLifecycle... lifecycles) {
        this.lifecycles.addAll(Arrays.asList(lifecycles));
    }

    public LifecycleWrapper add(UiLifecycle lifecycle) {
        if (lifecycle != null) {
            lifecycles.add(lifecycle);
        }
        return this;
    }

    public List<UiLifecycle> getLifecycles() {
        return new ArrayList<UiLifecycle>(lifecycles);
    }

    @Override
    public void addLifecycleListener(UiLifecycle lifecycle) {
        add(lifecycle);
    }

    @Override
    public boolean removeLifecycleListener(UiLifecycle lifecycle) {
        return lifecycles.remove(lifecycle);
    }

    @Override
    public void onCreate(UiLifecycleController controller) {
        for (UiLifecycle l : lifecycles) {
            l.onCreate(controller);
        }
    }

    @Override
    public void onStart(UiLifecycleController controller) {
        for (UiLifecycle l : lifecycles) {
            l.onStart(controller);
        }
    }

    @Override
    public void onResume(UiLifecycleController controller) {
        for (UiLifecycle l : lifecycles) {
            l.onResume(controller);
        }
    }

    @Override
    public void onPause(UiLifecycleController controller) {
        for (UiLifecycle l : lifecycles) {
            l.onPause(controller);
        }
    }

    @Override
    public void onStop(UiLifecycleController controller) {
        for (UiLifecycle l : lifecycles) {
            l.onStop(controller);
        }
    }

    @Override
    public void onDestroy(UiLifecycleController controller) {
        for (UiLifecycle l : lifecycles) {
            l.onDestroy(controller);
        }
    }

    @Override
    public void onSaveState(UiLifecycleController controller) {
        for (UiLifecycle l : lifecycles) {
            l.onSaveState(controller);
        }
    }

    @Override
    public void onVisibilityChanged(UiLifecycleController controller, boolean visible) {
        for (UiLifecycle l : lifecycles) {
            l.onVisibilityChanged(controller, visible);
        }
    }
}
