package app.data;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * DataSource backed by an ArrayList.
 */
public class ListDataSource<T> extends AbstractList<T> implements DataSource<T> {

    private final List<T> data;
    private final List<OnChanged> listeners = new CopyOnWriteArrayList<OnChanged>();

    public ListDataSource() {
        this(new ArrayList<T>());
    }

    public ListDataSource(List<T> data) {
        this.data = data;
    }

    @Override
    public List<T> data() {
        return data;
    }

    @Override
    public T get(int index) {
        return data.get(index);
    }

    @Override
    public int size() {
        return data.size();
    }

    @Override
    public T set(int index, T element) {
        T old = data.set(index, element);
        fireChanged(new ChangeEvent.ItemUpdate(element, index));
        return old;
    }

    @Override
    public void add(int index, T element) {
        data.add(index, element);
        fireChanged(new ChangeEvent.Add(element, index));
    }

    @Override
    public T remove(int index) {
        T old = data.remove(index);
        fireChanged(new ChangeEvent.Remove(old, index));
        return old;
    }

    @Override
    public boolean remove(Object o) {
        int index = data.indexOf(o);
        if (index < 0) {
            return false;
        }
        remove(index);
        return true;
    }

    @Override
    public boolean addAll(Collection<? extends T> items) {
        int position = data.size();
        boolean changed = data.addAll(items);
        if (changed) {
            fireChanged(new ChangeEvent.Add(items, position, true));
        }
        return changed;
    }

    @Override
    public boolean removeAll(Collection<?> items) {
        boolean changed = data.removeAll(items);
        if (changed) {
            fireChanged(new ChangeEvent.Remove(items, -1, true));
        }
        return changed;
    }

    @Override
    public void clear() {
        data.clear();
        fireChanged(ChangeEvent.CLEAR);
    }

    @Override
    public void update(Collection<? extends T> items) {
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        fireChanged(ChangeEvent.UPDATE);
    }

    @Override
    public void update(T... items) {
        update(Arrays.asList(items));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void fireChanged(ChangeEvent event) {
        for (OnChanged listener : listeners) {
            listener.onChanged(this, event);
        }
    }

    @Override
    public void addOnChangedListener(OnChanged listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeOnChangedListener(OnChanged listener) {
        listeners.remove(listener);
    }

    @Override
    public void onDestroy() {
        listeners.clear();
    }
}
