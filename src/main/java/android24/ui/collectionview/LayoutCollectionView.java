/*
 * Drives a plain ViewGroup instead of a list view. After the base class builds sections, each
 * section's view is created through its own SectionAdapter and added to the layout in order,
 * replacing the old children. The layout serves both as the measured view and as the container. It
 * adds no headers or footers and ignores config changes.
 */
package android24.ui.collectionview;

import android.view.View;
import android.view.ViewGroup;

import app.data.DataSource;

import com.miritix.ui.sections.Section;
import com.miritix.ui.sections.SectionAdapter;

import java.util.ArrayList;

public class LayoutCollectionView<TItem> extends CollectionViewAdapter<TItem> implements CollectionViewHeaderFooterProvider {

    private final ViewGroup layout;

    public LayoutCollectionView(ViewGroup layout) {
        this.layout = layout;
        setHeaderFooterProvider(this);

        SectionAdapter adapter = new SectionAdapter(layout.getContext());
        adapter.registerAllLayouts();
        setAdapter(adapter);

        setView(layout);
    }

    @Override
    protected void relayout(DataSource<TItem> dataSource) {
        super.relayout(dataSource);
        // When the base relayout stops early for lack of templates, this still empties the layout,
        // so nothing shows until the retry.
        layout.removeAllViews();
        DataSource<Section> sectionDataSource = getAdapter().getDataSource();
        for(int i = 0; i < sectionDataSource.size(); i++) {
            // Passing no convertView means every section view is built afresh on each relayout.
            View view = getAdapter().getView(i, null, layout);
            layout.addView(view);
        }
    }

    @Override
    protected void onTemplateConfigChange(CollectionViewAdapter adapter, SectionAdapter sectionAdapter, TemplateConfig config, TemplateConfig newConfig) {

    }

    @Override
    public void createHeaderSection(ArrayList<Section> sections) {

    }

    @Override
    public void createFooterSection(ArrayList<Section> sections) {

    }
}
