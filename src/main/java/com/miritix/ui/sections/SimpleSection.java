/*
 * Section with one row and one layout. createView inflates the layout without attaching it, and
 * getLayoutTypes and getLayoutType report it. bind gives bindView either the subView child or,
 * when subView is View.NO_ID, the whole view.
 */
package com.miritix.ui.sections;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SimpleSection extends BaseSection {
    /**
     * A subView of View.NO_ID (-1) means the whole row is bound.
     */
    protected int layout, subView;

    /**
     * A new layout must be registered by the parent adapter's buildLayoutIndex before rows use it.
     */
    public void layout(int layout) {
        this.layout = layout;
    }

    public int layout() {
        return layout;
    }

    public SimpleSection(int layout, int subView) {
        this.layout = layout;
        this.subView = subView;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void bind(int position, View convertView) {
        if (subView > View.NO_ID) {
            // findViewById returns null when the id is absent, and that null is then passed to
            // bindView.
            bindView(position, convertView.findViewById(subView));
        } else {
            bindView(position, convertView);
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false; the list adds the view itself.
        return inflater.inflate(layout(), parent, false);
    }

    @Override
    public int[] getLayoutTypes() {
        return new int[] { layout };
    }

    @Override
    public int getLayoutType(int position) {
        return layout;
    }

    public void bindView(int position, View view) {
        // sub class to bind view
    }
}
