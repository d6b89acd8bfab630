/*
 * A TextButton row that, after the usual binding, also sets the drawable resource held in icon on
 * the row's R.id.icon image.
 */
package com.miritix.ui.settings;

import android.view.View;

import com.miritix.ui.R;
import com.miritix.ui.articles.ViewBinder;

public class IconText extends TextButton {

    private final int icon;

    public IconText(int layout, int icon, String text, Object ... params) {
        super(layout, text, params);
        this.icon = icon;
    }

    @Override
    public void bindView(int position, View view) {
        super.bindView(position, view);
        new ViewBinder(view).image(R.id.icon, icon);
    }
}
