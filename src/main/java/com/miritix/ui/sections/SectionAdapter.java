/*
 * List adapter that is itself a Section, so adapters can nest. buildLayoutIndex gives each child a
 * row range [globalStart, globalEnd] and sums the total count. globalToSection and globalToLocal
 * map an adapter position to a child and its local row, and getView and getLayoutType delegate to
 * that child. Layout ids map to consecutive view type numbers. Child changes reach propogateChange
 * through UpdateIndexes, and the root refires. buildLayoutIndex, which attach calls, must run
 * before positions resolve.
 */
package com.miritix.ui.sections;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.data.ChangeEvent;
import app.data.DataSource;
import app.data.OnChanged;

import com.miritix.ArrayUtils;
import com.miritix.DebugUtils;
import com.miritix.app.App;
import com.miritix.widgets.DataSourceAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SectionAdapter extends DataSourceAdapter<Section> implements Section {

    public static final String SWIPE_DISABLE = "swipe_disable";
    public static final String SWIPE_ENABLE = "swipe_enable";
    public static final boolean debug = false;
    /**
     * Maps a layout resource id to a view type number in order of registration. Entries are never
     * removed, so type numbers stay stable, and getViewTypeCount is its size.
     */
    protected Map<Integer, Integer> viewTypeIndex = new HashMap<Integer, Integer>();
    /**
     * Maps a child's index in the data source to its row range. buildLayoutIndex replaces the
     * whole map.
     */
    protected Map<Integer, SectionMeta> sectionIndex = new HashMap<Integer, SectionMeta>();
    /**
     * Total rows of all children as of the last buildLayoutIndex.
     */
    private int count = 0;
    /**
     * When true, getView logs a failure and returns an empty View. When false, it rethrows.
     */
    private boolean consumeErrors = true;
    /**
     * A single listener added to every child. It holds this adapter weakly.
     */
    UpdateIndexes updateIndexes = new UpdateIndexes(this);
    ArrayList<Integer> layouts = new ArrayList<Integer>();
    List<OnChanged> changeListeners = null;
    boolean visible = true;
    private boolean silent;
    private LayoutInflater inflater;

    @Override
    public void silence(boolean silent) {
        this.silent = silent;
        // Silencing is pushed down to every current child as well.
        for(Section section : getDataSource()) {
            section.silence(silent);
        }
    }

    public SectionAdapter(Context context) {
        super(context);
        // This inflater, built from the constructor's context, is used for all child views.
        inflater = LayoutInflater.from(context);
    }

    public SectionAdapter registerAllLayouts(Class<?> layoutConstantParent) {
        // Registers each key of the map from DebugUtils.getResources. The key order decides the
        // type numbers.
        for (int layoutId : DebugUtils.getResources(layoutConstantParent).keySet()) {
            registerLayout(layoutId);
        }
        return this;
    }

    public SectionAdapter registerAllLayouts() {
        try {
            // Builds the name of the generated R$layout class from the package name with its build
            // suffix removed. A missing class becomes a RuntimeException.
            Class<?> layoutConstantParent =
                Class.forName(
                    App.instance().removeBuildSuffixFromPackageName(
                        App.packageName()
                    ) + ".R$layout"
                );
            return registerAllLayouts(layoutConstantParent);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public View getView(LayoutInflater inflater, int position, View convertView,
                        ViewGroup parent) {
        // The inflater argument is ignored; the adapter's own inflater is used.
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        try {
            // Example: children of sizes 2 and 3 have ranges 0–1 and 2–4, so position 3 resolves
            // to section 1, local row 1.
            int sectionIndex = globalToSection(position);
            int localIndex = globalToLocal(position);
            Section section = get(sectionIndex);

            view = section.getView(inflater, localIndex, convertView, parent);
        } catch (Exception e) {
            if (!isConsumeErrors()) throw((RuntimeException)e);
            App.log().error(this, e);
            // A blank view keeps the list drawing after a child fails.
            view = new View(getContext());
        }
        return view;
    }

    @Override
    public void onChanged(DataSource<Section> source, ChangeEvent event) {
        App.log().debug(this, "onChanged items:%s", getCount());
        // The index is rebuilt before the base adapter handles the event, so count and ranges are
        // current. fireChanged(true) then notifies this adapter's listeners without calling
        // onChanged again.
        buildLayoutIndex();
        super.onChanged(source, event);
        fireChanged(true);
    }

    @Override
    public int getCount() {
        return size();
    }

    @Override
    public int size() {
        // A hidden adapter reports 0 rows to its parent and to the list.
        return isVisible() ? count : 0;
    }

    @Override
    public void buildLayoutIndex() {
        // While silenced, the previous count and ranges stay in effect.
        if (silent) {
            return;
        }
        sectionIndex = new HashMap<Integer, SectionMeta>(getDataSource().size());
        int is = 0;
        for (Section section : getDataSource()) {
            section.buildLayoutIndex();
            registerLayout(section.getLayoutTypes());
            SectionMeta sectionMeta = new SectionMeta();
            sectionMeta.globalStart = is;
            is += section.size();
            sectionMeta.globalEnd = is-1;
            // Keyed by indexOf, which returns the first match. A section placed twice ends up with
            // one entry, the one written last.
            sectionIndex.put(getDataSource().indexOf(section), sectionMeta);
            // Removing before adding keeps repeated rebuilds from registering the listener twice.
            section.removeOnChangedListener(updateIndexes);
            section.addOnChangedListener(updateIndexes);
            section.setParent(this);
            // The start is relative to this adapter. A nested adapter's getGlobalStart adds the
            // parent's offset.
            section.setGlobalStart(sectionMeta.globalStart);
        }
        this.count = is;
    }

    public void registerLayout(int... layouts) {
        for (int layout : layouts) {
            // The first new id gets 0, the next 1, and so on. Ids already present keep their
            // number.
            if (!viewTypeIndex.containsKey(layout)) {
                viewTypeIndex.put(layout, viewTypeIndex.size());
            }
        }
    }

    @Override
    public void propogateChange() {
        // Only the root fires. For a root adapter, fireChanged() also runs onChanged, which
        // rebuilds the index.
        if (getParent() == null)
            fireChanged();
        else
            getParent().propogateChange();
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeIndex.size();
    }

    @Override
    public int[] getLayoutTypes() {
        // This returns the registered layout ids, which a parent passes to registerLayout.
        return ArrayUtils.intArray(viewTypeIndex.keySet());
    }

    @Override
    public int getItemViewType(int position) {
        int layout = getLayoutType(position);
        // The layout a child reports must already be registered, and buildLayoutIndex does that
        // registration. The lookup is unboxed to int.
        int type = viewTypeIndex.get(layout);
        return type;
    }

    @Override
    public int getLayoutType(int position) {
        int sectionIndex = globalToSection(position);
        // A position outside every range yields 0 rather than a layout id.
        if (sectionIndex < 0) {
            return 0;
        }
        int localIndex = globalToLocal(position);
        Section section = get(sectionIndex);
        int layout = section.getLayoutType(localIndex);
        return layout;
    }

    public int indexOf(Section section) {
        return getDataSource().indexOf(section);
    }

    public int globalToSection(int globalIndex) {
        // Linear scan. Ranges follow one another without overlap, so at most one entry matches
        // whatever the HashMap order.
        for(Map.Entry<Integer, SectionMeta> e : sectionIndex.entrySet()) {
            if (e.getValue().globalStart <= globalIndex && globalIndex <= e.getValue().globalEnd) {
                return e.getKey();
            }
        }
        return -1;
    }

    public int globalToLocal(int globalIndex) {
        int sectionIndex = -1;
        try {
            sectionIndex = globalToSection(globalIndex);
            // Subtracts the child's start from the position, or returns -1 when no child covers
            // it.
            return sectionIndex == -1 ? -1 : globalIndex - this.sectionIndex.get(sectionIndex).globalStart;
        } catch (Exception e) {
            App.log().warn(
                this, "globalToLocal invalid index: %s, count:%s, section:%s sectionCount:%s",
                globalIndex, count, sectionIndex, getDataSource().size()
            );
            return -1;
        }
    }

    public void attach(AdapterView adapterView) {
        // Builds the index before setAdapter, so the list sees the right count and view types from
        // the start.
        buildLayoutIndex();
        adapterView.setAdapter(this);
    }

    /**
     * Collects sections and, on commit, replaces the data source's contents with them in a single
     * update. commit always returns true.
     */
    public class AdapterTransaction {
        ArrayList<Section> items = new ArrayList<Section>();

        public AdapterTransaction add(Section section) {
            items.add(section);
            return this;
        }

        public boolean commit() {
            App.log().debug(this, "commit");
            getDataSource().update(items);
            return true;
        }
    }

    public AdapterTransaction beginUpdate() {
        return new AdapterTransaction();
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
    public void setVisible(boolean visible) {
        App.log().debug(this, "setVisible %s %s", visible, this.visible);
        boolean changed = this.visible != visible;
        this.visible = visible;
        if (changed) {
            fireChanged();
        }
    }

    @Override
    public void fireChanged() {
        fireChanged(false);
    }

    private boolean isChangeFiring;
    /**
     * Set to true when called from onChanged, which skips calling onChanged again and so avoids a
     * second rebuild and notification.
     */
    protected void fireChanged(boolean weSentTheEvent) {
        if (silent) {
            App.log().debug(this, "fireChanged silenced");
            return;
        }
        // Re-entry guard, as in BaseSection.
        if (isChangeFiring) return;
        isChangeFiring = true;
        if (changeListeners != null) {
            for (OnChanged listener: new ArrayList<OnChanged>(changeListeners)) {
                try {
                    listener.onChanged(this, ChangeEvent.UPDATE);
                } catch (Exception e) {
                    App.log().error(this, e);
                }
            }
        }
        if (!weSentTheEvent) {
            // An external fireChanged also runs onChanged, so the index is rebuilt and the base
            // adapter is told.
            this.onChanged(getDataSource(), ChangeEvent.UPDATE);
        }
        isChangeFiring = false;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    /**
     * Held strongly here, unlike the weak parent in BaseSection.
     */
    private Section parent;

    @Override
    public Section getParent() {
        return this.parent;
    }

    @Override
    public void setParent(Section parent) {
        this.parent = parent;
    }

    @Override
    public void setGlobalStart(int globalStart) {
        this.globalStart = globalStart;
    }

    @Override
    public int getGlobalStart() {
        // Absolute start is this adapter's offset plus the parent's absolute start. Example:
        // parent at 5 and this at 2 gives 7.
        return this.getParent() != null ? parent.getGlobalStart() + globalStart : globalStart;
    }

    /**
     * Offset relative to the parent, written by the parent's buildLayoutIndex.
     */
    int globalStart;

    public static class SectionMeta {
        public int globalStart;
        public int globalEnd;
    }

    static class UpdateIndexes implements OnChanged {
        private final WeakReference<SectionAdapter> weakAdapter;

        public UpdateIndexes(SectionAdapter adapter) {
            weakAdapter = new WeakReference<SectionAdapter>(adapter);
        }

        @Override
        public void onChanged(Object source, ChangeEvent event) {
            // Once the adapter is collected, events are ignored.
            if (weakAdapter == null || weakAdapter.get() == null) return;
            weakAdapter.get().propogateChange();
        }
    }

    public boolean isConsumeErrors() {
        return consumeErrors;
    }

    public void setConsumeErrors(boolean consumeErrors) {
        this.consumeErrors = consumeErrors;
    }

}
