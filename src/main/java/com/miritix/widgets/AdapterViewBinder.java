package com.miritix.widgets;

import android.view.View;

/**
 * Fills a row view with its item.
 */
public interface AdapterViewBinder<T> {

    /**
     * Set every field of the view: the same view may be bound to other items.
     */
    void bindView(int position, View view, T item);
}
