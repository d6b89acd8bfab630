/*
 * Text row whose text and underline share one colour. After StaticText sets the text, bindView
 * colours the text of R.id.text and the background of R.id.line.
 */
package com.miritix.ui.sections;

import android.graphics.Color;
import android.view.View;

import com.miritix.ui.R;
import com.miritix.ui.articles.ViewBinder;

public class HeaderUnderline extends StaticText {

    private int color = Color.BLACK;

    public HeaderUnderline(int layout, int subView, String text, Object... vals) {
        super(layout, subView, text, vals);
    }

    public HeaderUnderline(String text, Object... vals) {
        // Uses the cell_header_underline layout with no subView, so bindView receives the whole
        // row.
        super(R.layout.cell_header_underline, text, vals);
    }

    public HeaderUnderline(int layout, String text, Object... vals) {
        super(layout, text, vals);
    }

    @Override
    public void bindView(int position, View convertView) {
        // Runs first so the text is set before it is coloured.
        super.bindView(position, convertView);
        //noinspection deprecation
        new ViewBinder(convertView)
            .textColor(R.id.text, color)
            .bgColor(R.id.line, color);
    }

    public int getColor() {
        return color;
    }

    public HeaderUnderline setColor(int color) {
        this.color = color;
        return this;
    }
}
