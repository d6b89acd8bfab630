package app;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Named events with listeners. Listeners run on the thread that triggers the event; a bus with a
 * parent passes every event it triggers on to the parent.
 */
public class EventBus {

    public static final String TAG = "EventBus";

    public interface Listener<T> {
        void onEvent(String name, T data);
    }

    private final Map<String, List<Object>> listeners = new HashMap<String, List<Object>>();
    private EventBus parent;

    public EventBus() {
    }

    public EventBus getParent() {
        return parent;
    }

    public void setParent(EventBus parent) {
        this.parent = parent;
    }

    public synchronized EventBus on(String name, Listener<?> listener) {
        return add(name, listener, listener);
    }

    /**
     * Registers a listener held only weakly; it is dropped once nothing else references it.
     */
    public synchronized EventBus weak(String name, Listener<?> listener) {
        return add(name, listener, new WeakReference<Listener<?>>(listener));
    }

    /** Adds the entry (the listener or a reference to it) under the name, unless the listener is null. */
    private EventBus add(String name, Listener<?> listener, Object entry) {
        if (listener == null) {
            return this;
        }
        List<Object> list = listeners.get(name);
        if (list == null) {
            list = new ArrayList<Object>();
            listeners.put(name, list);
        }
        list.add(entry);
        return this;
    }

    public synchronized boolean un(String name, Listener<?> listener) {
        List<Object> list = listeners.get(name);
        if (list == null) {
            return false;
        }
        boolean removed = false;
        for (int i = list.size() - 1; i >= 0; i--) {
            Object o = list.get(i);
            Object l = o instanceof WeakReference ? ((WeakReference<?>) o).get() : o;
            if (l == null || l == listener) {
                list.remove(i);
                removed |= l == listener;
            }
        }
        return removed;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void trigger(String name, Object data) {
        List<Listener> current = new ArrayList<Listener>();
        synchronized (this) {
            List<Object> list = listeners.get(name);
            if (list != null) {
                for (int i = list.size() - 1; i >= 0; i--) {
                    Object o = list.get(i);
                    if (o instanceof WeakReference) {
                        o = ((WeakReference<?>) o).get();
                        if (o == null) {
                            list.remove(i);
                            continue;
                        }
                    }
                    current.add(0, (Listener) o);
                }
            }
        }
        for (Listener listener : current) {
            listener.onEvent(name, data);
        }
        if (parent != null) {
            parent.trigger(name, data);
        }
    }

    public void trigger(String name) {
        trigger(name, null);
    }
}
