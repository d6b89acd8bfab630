/*
 * A sidebar entry built from the sidebar_search layout with no background drawable; tapping its
 * button marks this item as selected in its sidebar.
 */
package com.lanviro.ui.core;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritix.ui.Sidebar;
import com.miritix.ui.articles.ViewBinder;

public class SearchMenuItem extends Sidebar.SimpleItem {
    public SearchMenuItem() {
        super(R.layout.sidebar_search);
    }


    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        View view = super.createView(inflater, parent);
        ViewBinder vb = new ViewBinder(view);

        return vb.view();
    }

    @Override
    protected Drawable makeBg() {
        return null;
    }

    @Override
    public void bind(int position, View view) {
        super.bind(position, view);
        ViewBinder vb = new ViewBinder(view);

        // The listener is attached on every bind, so a reused view always gets a handler that
        // refers to this item.
        vb.onClick(R.id.btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSidebar().setSelected(SearchMenuItem.this, false);
            }
        });
    }
}
