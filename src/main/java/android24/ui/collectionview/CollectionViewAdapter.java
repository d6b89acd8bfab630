/*
 * Turns a flat data source of items into sections for a SectionAdapter by cycling through
 * templates chosen for the view's width. Templates are resolved by the template service from the
 * view's measured width in dp and a list of names. Until the view has a width, relayout attaches a
 * one-shot layout listener and retries after the next layout. Data changes are handled on the UI
 * thread and applied only while started; changes made while stopped are flagged and replayed on
 * resume. Subclasses hear when the resolved config changes, and a provider may add sections around
 * real, non-placeholder content.
 */
package android24.ui.collectionview;

import android.view.View;
import android.view.ViewGroup;

import android24.ui.collectionview.templates.BaseTemplate;

import app.data.ChangeEvent;
import app.data.DataSource;
import app.data.ListDataSource;
import app.data.OnChanged;
import app.lifecycle.LifecycleWrapper;
import app.lifecycle.UiLifecycleController;

import com.miritix.Ui;
import com.miritix.Units;
import com.miritix.app.App;
import com.miritix.ui.sections.Section;
import com.miritix.ui.sections.SectionAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class CollectionViewAdapter<TItem> extends LifecycleWrapper {


    /**
     * Context keys set on each section's context before its template builds it.
     */
    public static final String CTX_ROW_NUMBER = "rowNumber";
    public static final String CTX_TEMPLATE_COUNT = "templateCount";
    List<String> names = new ArrayList<String>();
    private DataSource<TItem> dataSource = new ListDataSource<TItem>();
    RootUiContext uiContext = new RootUiContext();
    /**
     * -1 never equals a measured width, so the first measured width always triggers resolution.
     */
    int lastResolveWidth = -1;
    /**
     * Taken from the app's service registry when the adapter is constructed.
     */
    TemplateService templateService = App.instance().service(TemplateService.class);
    /**
     * Compared by reference in getTemplates to decide whether onTemplateConfigChange fires.
     */
    TemplateConfig currentConfig;
    private SectionAdapter adapter;
    ViewGroup view;
    private View.OnLayoutChangeListener onLayoutChange;
    private OnChanged<DataSource<TItem>> onDataSourceChange;
    CollectionViewHeaderFooterProvider headerFooterProvider;


    public CollectionViewAdapter() {
    }

    public CollectionViewHeaderFooterProvider getHeaderFooterProvider() {
        return headerFooterProvider;
    }

    public void setHeaderFooterProvider(CollectionViewHeaderFooterProvider headerFooterProvider) {
        this.headerFooterProvider = headerFooterProvider;
    }

    public List<String> getNames() {
        return names;
    }

    public void setNames(List<String> names) {
        this.names = names;
    }

    public SectionAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(SectionAdapter adapter) {
        this.adapter = adapter;
    }

    public DataSource<TItem> getDataSource() {
        return dataSource;
    }

    public RootUiContext getUiContext() {
        return uiContext;
    }

    public void setUiContext(RootUiContext uiContext) {
        this.uiContext = uiContext;
    }

    public TemplateService getTemplateService() {
        return templateService;
    }

    public void setTemplateService(TemplateService templateService) {
        this.templateService = templateService;
    }

    public ViewGroup getView() {
        return view;
    }

    public void setView(ViewGroup view) {
        this.view = view;
    }

    /**
     * started mirrors onStart/onStop; changedWhileStopped records a data change that arrived while
     * stopped so onResume can replay it.
     */
    boolean started;
    boolean changedWhileStopped;

    @Override
    public void onStart(UiLifecycleController lifecycle) {
        super.onStart(lifecycle);
        started = true;
    }

    @Override
    public void onStop(UiLifecycleController lifecycle) {
        started = false;
        super.onStop(lifecycle);
    }

    @Override
    public void onResume(UiLifecycleController lifecycle) {
        super.onResume(lifecycle);
        // Also relays out when data exists but the section adapter is empty, which covers data set
        // before the change listener was attached. The adapter must be set by then.
        if(changedWhileStopped || (dataSource.size() > 0 && adapter.size() == 0)) {
            changedWhileStopped = false;
            relayout(dataSource);
        }
    }

    public void setDataSource(final DataSource<TItem> dataSource ) {
        // The old source loses its listener, so its later changes no longer trigger relayout here.
        if(this.dataSource != null && onDataSourceChange != null) {
            this.dataSource.removeOnChangedListener(onDataSourceChange);
        }
        this.dataSource = dataSource;
        dataSource.addOnChangedListener(onDataSourceChange = new OnChanged<DataSource<TItem>>() {
            @Override
            public void onChanged(final DataSource<TItem> sender, final ChangeEvent change) {
                // The change is handled on the UI thread, and started is read there, so a stop
                // that lands before the posted run marks the change as missed.
                Ui.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(started) {
                            relayout(sender);
                            App.log().debug(this, "datasource onchange " + change.getClass().getName());
                        } else {
                            changedWhileStopped = true;
                            App.log().debug(this, "datasource onchange ignored - not started");
                        }
                    }
                });
            }
        });
    }

    protected void relayout(final DataSource<TItem> dataSource) {
        App.log().debug(
            this,
            "updating datasource - items: %s  gridView:[%sx%s]",
            dataSource.size(),
            view != null ? view.getMeasuredWidth() : "(null)",
            view != null ? view.getMeasuredHeight() : "null"
        );

        // Resolving templates may call onTemplateConfigChange as a side effect when the width or
        // config changed.
        List<BaseTemplate> templates = getTemplates();
        // Empty means the view is not measured yet or no config matched; the layout listener
        // retries after the next layout.
        if(templates == null || templates.size() == 0) {
            App.log().debug(
                this,
                "failed to resolve templates: items: %s size:%s",
                dataSource.size(),
                view != null ? view.getMeasuredWidth() : "(null)"
            );

            attachLayoutListener();
            return;
        }
        adapter.clear();
        // The items are copied, so the subLists handed to templates are views of this snapshot,
        // not the live source.
        List<TItem> items = new ArrayList<>(dataSource.data());
        ArrayList<Section> sections = new ArrayList<>();

        final int templateCount = templates.size();
        int left = dataSource.data().size();
        int rowNumber = 0;

        TItem first = null;
        if(dataSource.size() > 0) {
            first = dataSource.get(0);
        }

        // Only the first item is checked, so a list led by a placeholder counts as all
        // placeholders.
        boolean hasPlaceholders = first != null && (first instanceof PlaceHolderArticle);

        if(headerFooterProvider != null && first != null  && !hasPlaceholders) {
            headerFooterProvider.createHeaderSection(sections);
        }

        // templates are applied in turn until all items are placed
        for(int i=0; left > 0  && templates.size() > 0; ) {
            BaseTemplate template = templates.get(i);
            App.log().debug(this, "creating template %s of %s", i, templates.size());

            UiContext context = getUiContext().enter();
            // The row number counts every section added so far, including any header sections.
            context.set(CTX_ROW_NUMBER, sections.size()); // add it to the context
            context.set(CTX_TEMPLATE_COUNT, templates.size());
            template.setContext(context); // update the context
            int offset = items.size()-left;
            // The last template may get fewer items than its count once nextOffset is clamped to
            // the list size.
            int nextOffset = offset + template.getItemCount();
            if(nextOffset >= items.size()) {
                nextOffset = items.size();
            }
            left -= template.getItemCount();
            List<TItem> templateItems = items.subList(offset, nextOffset);
            App.log().debug(
                this,
                "picking articles: start:%s, end:%s, left:%s, size:%s, tplCount:%s, totalArticles: %s",
                offset, nextOffset, left, templateItems.size(), template.getItemCount(), items.size()
            );

            Section section = template.create(context, (List) templateItems);
            sections.add(section);

            App.log().debug(this, "created tpl %s articles left: %s", section.getClass().getName(), left);
            i++;
            if(i >= templateCount) {
                i = 0;
            }
        }


        if(headerFooterProvider != null && first != null && !hasPlaceholders) {
            headerFooterProvider.createFooterSection(sections);
        }

        App.log().debug(this, "created sections: " + sections.size());
        // Replaces the section list in one update; clear() above emptied the adapter before
        // building.
        adapter.getDataSource().update(sections);
    }

    /**
     * Returns an empty list while the view's width is 0. Templates are resolved again only when
     * the pixel width differs from the last resolve; otherwise the stored config is reused, even
     * when it is null.
     */
    public List<BaseTemplate> getTemplates() {
        int width = view.getMeasuredWidth();
        if(width == 0) {
            return new ArrayList<>();
        }

        int widthDp = Units.pxToDp(width);
        TemplateConfig resolvedConfig = currentConfig;
        if(lastResolveWidth != width) {
            resolvedConfig = templateService.resolve(widthDp, names.toArray(new String[]{}));
            lastResolveWidth = width;
            // The callback fires before currentConfig is replaced, so it receives both the old and
            // the new config.
            if(resolvedConfig != currentConfig) {
                App.log().debug(this, "recreating view cache");
                onTemplateConfigChange(this, adapter, currentConfig, resolvedConfig);
            }
            currentConfig = resolvedConfig;
        }

        if(resolvedConfig != null) {
            return resolvedConfig.getTemplates();
        }
        return new ArrayList<>();
    }

    /**
     * Keeps a second call from registering the listener twice while one is still waiting.
     */
    boolean hasLayoutListenerAttached = false;
    public void attachLayoutListener() {
        if(!hasLayoutListenerAttached) {

            hasLayoutListenerAttached = true;
            App.log().debug(this, "attachLayoutListener");

            if (onLayoutChange == null) {
                onLayoutChange = new View.OnLayoutChangeListener() {

                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        App.log().debug(this, "onLayoutChange");
                        final View.OnLayoutChangeListener listener = this;
                        // The relayout is posted, so it runs after the current layout pass, not
                        // inside the callback.
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                // One-shot: removed before the relayout, which attaches it again
                                // only if it still cannot build.
                                view.removeOnLayoutChangeListener(listener);
                                onLayoutChange = null;
                                hasLayoutListenerAttached = false;
                                relayout(dataSource);
                            }
                        });
                    }
                };
            }

            view.addOnLayoutChangeListener(onLayoutChange);
        } else {
            App.log().debug(this, "attachLayoutListener - already attached");
        }

    }

    @Override
    public void onDestroy(UiLifecycleController lifecycle) {
        // Removes the listeners so neither a pending layout nor a late data change relays out a
        // destroyed view.
        if(onLayoutChange != null) {
            view.removeOnLayoutChangeListener(onLayoutChange);
        }
        if(onDataSourceChange != null) {
            dataSource.removeOnChangedListener(onDataSourceChange);
        }
        super.onDestroy(lifecycle);
    }

    /**
     * Called from getTemplates when the resolved config object changes, before the new config is
     * stored.
     */
    protected abstract void onTemplateConfigChange(CollectionViewAdapter adapter, SectionAdapter sectionAdapter, TemplateConfig config, TemplateConfig newConfig);
}
