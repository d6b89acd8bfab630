package app.data;

import java.util.Collection;
import java.util.List;

/**
 * An observable list: changes made through it are reported to its OnChanged listeners; data()
 * gives the plain backing list, whose changes are reported only by an explicit fireChanged.
 */
public interface DataSource<T> extends List<T> {

    List<T> data();

    /**
     * Replaces the whole content with the given items and reports one update.
     */
    void update(Collection<? extends T> items);

    /**
     * Replaces the whole content with the given items and reports one update.
     */
    void update(T... items);

    void fireChanged(ChangeEvent event);

    void addOnChangedListener(OnChanged listener);

    void removeOnChangedListener(OnChanged listener);

    /**
     * Drops the listeners when the owner goes away.
     */
    void onDestroy();
}
