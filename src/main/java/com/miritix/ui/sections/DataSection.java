/*
 * Adapter that swaps its rows for placeholder sections. load shows a LoadingIcon, onError shows an
 * ErrorRow, and a change that leaves the source empty refills it with a single NoData row that
 * carries noResultsText.
 */
package com.miritix.ui.sections;

import android.content.Context;

import app.data.ChangeEvent;
import app.data.DataSource;

import com.miritix.app.App;

public class DataSection extends SectionAdapter {

    public DataSection(Context context) {
        super(context);
    }

    private String noResultsText = "No Data Available";

    @Override
    public void onChanged(DataSource<Section> source, ChangeEvent event) {
        // When the source is empty it is refilled with one NoData row. The normal adapter handling
        // runs only when the source has items.
        if (getDataSource().size() == 0) {
            getDataSource().update(
                new NoData(getNoResultsText())
            );
        } else {
            super.onChanged(source, event);
        }
    }

    public void load() {
        App.log().debug(this, "load");
        // The list is edited directly, so fireChanged is called afterwards to send the update.
        getDataSource().data().clear();
        getDataSource().data().add(new LoadingIcon());
        getDataSource().fireChanged(ChangeEvent.UPDATE);
    }

    public void onError(Throwable e) {
        App.log().error(this, e);
        getDataSource().data().clear();
        getDataSource().data().add(new ErrorRow());
        getDataSource().fireChanged(ChangeEvent.UPDATE);
    }

    public String getNoResultsText() {
        return noResultsText;
    }

    public void setNoResultsText(String noResultsText) {
        this.noResultsText = noResultsText;
    }
}
