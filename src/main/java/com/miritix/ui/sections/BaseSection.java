/*
 * Provides the shared behaviour of a section that shows one row. getView reuses the recycled view
 * or builds one through the subclass's createView, then always calls bind. size is 1 while visible
 * and 0 while hidden. Change listeners sit in a list that is created on first use. fireChanged
 * notifies them unless the section is silenced or already firing. propogateChange climbs the
 * weakly held parent chain, so the topmost section is the one that fires.
 */
package com.miritix.ui.sections;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.data.ChangeEvent;
import app.data.OnChanged;

import com.miritix.app.App;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseSection implements Section {

    private Map<String, Object> props;
    /**
     * Held weakly so a child does not keep its parent alive. Once the parent is collected,
     * getParent returns null and propogateChange fires locally instead.
     */
    private WeakReference<Section> parent;
    /**
     * Offset of this row in the parent's row numbering, written by SectionAdapter.buildLayoutIndex
     * through setGlobalStart.
     */
    int globalStart;
    /**
     * Stays null until the first addOnChangedListener, which is why remove and fire both check for
     * null.
     */
    List<OnChanged> changeListeners = null;
    boolean visible = true;
    /**
     * While true, fireChanged returns without notifying anyone.
     */
    private boolean silent;

    @Override
    public View getView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
        // A new view is inflated only when there is nothing to recycle. bind runs every time, so a
        // recycled view shows the data for the current position.
        if (convertView == null) {
            convertView = createView(inflater, parent);
        }
        bind(position, convertView);
        return convertView;
    }

    @Override
    public void buildLayoutIndex() {
        // not needed for base section
    }

    public void bind(int position, View convertView) {
        // default no op
    }

    abstract protected View createView(LayoutInflater inflater, ViewGroup parent);

    @Override
    public int size() {
        // Example: a hidden section reports 0 rows, so the parent's index gives it no positions.
        return isVisible() ? 1 : 0;
    }

    @Override
    public void removeOnChangedListener(OnChanged listener) {
        if (changeListeners != null) {
            changeListeners.remove(listener);
        }
    }

    @Override
    public void addOnChangedListener(OnChanged listener) {
        if (changeListeners == null) {
            changeListeners = new ArrayList<OnChanged>();
        }
        changeListeners.add(listener);
    }

    @Override
    public int getGlobalStart() {
        return globalStart;
    }

    @Override
    public void setGlobalStart(int globalStart) {
        this.globalStart = globalStart;
    }

    @Override
    public void setVisible(boolean visible) {
        // Fires only on a real transition, so calling setVisible(true) twice in a row fires once.
        boolean changed = this.visible != visible;
        this.visible = visible;
        if (changed) {
            fireChanged();
        }
    }

    /**
     * Guards against re-entry: a listener that calls fireChanged on this section during
     * notification returns at once instead of recursing.
     */
    private boolean isChangeFiring;

    @Override
    public void fireChanged() {
        App.log().debug(this, "fireChanged %s silent:%s isChangeFiring:%s", changeListeners, silent, isChangeFiring);
        if (silent || isChangeFiring) {
            return;
        }
        isChangeFiring = true;
        if (changeListeners != null) {
            // Iterates over a copy, so listeners can add or remove listeners during the loop
            // without a ConcurrentModificationException.
            for (OnChanged listener : new ArrayList<OnChanged>(changeListeners)) {
                try {
                    listener.onChanged(this, ChangeEvent.UPDATE);
                } catch (Exception e) {
                    App.log().error(this, e);
                }
            }
        }
        isChangeFiring = false;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void silence(boolean silent) {
        this.silent = silent;
    }

    @Override
    public void propogateChange() {
        if (getParent() != null) {
            getParent().propogateChange();
        } else {
            fireChanged();
        }
    }

    @Override
    public Section getParent() {
        return this.parent == null ? null : this.parent.get();
    }

    @Override
    public void setParent(Section parent) {
        this.parent = new WeakReference<Section>(parent);
    }

    public Object prop(String key) {
        // Returns null both for an unknown key and when no prop was ever set.
        return this.props != null ? this.props.get(key) : null;
    }

    /**
     * Creates the map on first write and returns this, so calls can be chained.
     */
    public BaseSection prop(String key, Object value) {
        if (this.props == null) this.props = new HashMap<String, Object>();
        this.props.put(key, value);
        return this;
    }

}
