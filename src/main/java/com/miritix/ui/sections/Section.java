package com.miritix.ui.sections;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.data.OnChanged;

/**
 * A run of rows in a sectioned list: it knows its size, its row layouts and makes its row views;
 * sections nest (a SectionAdapter is a section of sections) and report changes up to the top.
 */
public interface Section {

    /**
     * Number of rows (0 when hidden).
     */
    int size();

    View getView(LayoutInflater inflater, int position, View convertView, ViewGroup parent);

    void buildLayoutIndex();

    /**
     * All row layouts the section uses.
     */
    int[] getLayoutTypes();

    int getLayoutType(int position);

    void addOnChangedListener(OnChanged listener);

    void removeOnChangedListener(OnChanged listener);

    /**
     * Position of the section's first row within its parent.
     */
    int getGlobalStart();

    void setGlobalStart(int globalStart);

    /**
     * Hiding makes size() return 0, so the rows drop out of the parent's count.
     */
    void setVisible(boolean visible);

    boolean isVisible();

    /**
     * Does nothing while the section is silenced.
     */
    void fireChanged();

    /**
     * A silenced section fires no changes.
     */
    void silence(boolean silent);

    /**
     * Passes a change up to the top section, which fires it.
     */
    void propogateChange();

    Section getParent();

    void setParent(Section parent);
}
