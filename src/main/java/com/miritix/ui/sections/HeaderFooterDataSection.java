/*
 * Adapter made of at most three child sections, in the order header, data, footer. Each setter
 * stores a new child only if it is a different instance, then fires a change. onChanged rebuilds
 * the item list from the three fields, skipping nulls, before the base adapter handling runs.
 */
package com.miritix.ui.sections;

import android.content.Context;

import app.data.ChangeEvent;
import app.data.DataSource;

import java.util.List;

public class HeaderFooterDataSection extends SectionAdapter {

    public HeaderFooterDataSection(Context context) {
        super(context);
    }

    Section header, footer, dataSection;

    public HeaderFooterDataSection setHeader(Section header) {
        // Compares by identity, so setting the same instance again fires nothing.
        if (this.header != header) {
            this.header = header;
            getDataSource().fireChanged(new ChangeEvent.ItemUpdate(header, 0));
        }
        return this;
    }

    public HeaderFooterDataSection setFooter(Section footer) {
        if (this.footer != footer) {
            this.footer = footer;
            getDataSource().fireChanged(new ChangeEvent.ItemUpdate(footer, -1));
        }
        return this;
    }

    public HeaderFooterDataSection setData(Section data) {
        if (this.dataSection != data) {
            this.dataSection = data;
            getDataSource().fireChanged(ChangeEvent.UPDATE);
        }
        return this;
    }

    public Section dataSection() {
        return this.dataSection;
    }

    public Section header() {
        return this.header;
    }

    public Section footer() {
        return this.footer;
    }

    @Override
    public void onChanged(DataSource<Section> source, ChangeEvent event) {
        List<Section> items = getDataSource().data();

        // The list is rebuilt from the three fields each time, so items added to the data source
        // any other way are dropped. Example: header and footer set with data null gives [header,
        // footer].
        items.clear();
        if (header != null) items.add(header);
        if (dataSection != null) items.add(dataSection);
        if (footer != null) items.add(footer);

        getDataSource().data().retainAll(items);

        super.onChanged(source, event);
    }

}
