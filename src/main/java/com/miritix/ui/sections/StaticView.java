/*
 * Row that inflates a fixed layout and binds nothing, for static content.
 */
package com.miritix.ui.sections;

import android.view.View;

public class StaticView extends SimpleSection {

    public StaticView(int layout) {
        super(layout, View.NO_ID);
    }

    @Override
    public void bindView(int position, View convertView) {
    }
}
