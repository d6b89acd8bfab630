package com.miritix.widgets;

import android.view.View;

/**
 * Makes and fills the row views of an adapter.
 */
public interface AdapterViewProxy<T> {

    /**
     * Only makes the view; filling it in is left to bindView.
     */
    View createView(int position, T item);

    void bindView(int position, View view, T item);
}
