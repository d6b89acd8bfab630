package app.data;

/**
 * Told when a data source (or a section) changes; the event says what changed.
 */
public interface OnChanged<T> {
    void onChanged(T source, ChangeEvent event);
}
