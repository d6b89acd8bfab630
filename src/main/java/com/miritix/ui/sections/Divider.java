/*
 * One-row section that inflates a divider layout, cell_divider by default, and paints the
 * background of the view with id line in a chosen colour, black by default.
 */
package com.miritix.ui.sections;

import android.graphics.Color;
import android.view.View;

import com.miritix.ui.R;
import com.miritix.ui.articles.ViewBinder;

public class Divider extends SimpleSection {

    private int color = Color.BLACK;

    public Divider() {
        // With View.NO_ID as the subView, bind passes the whole inflated view to bindView.
        super(R.layout.cell_divider, View.NO_ID);
    }

    public Divider(int layout) {
        super(layout, View.NO_ID);
    }

    @Override
    public void bindView(int position, View convertView) {
        //noinspection deprecation
        new ViewBinder(convertView)
            .bgColor(R.id.line, color);
    }

    public int getColor() {
        return color;
    }

    /**
     * Returns this for chaining. The new colour shows at the next bind.
     */
    public Divider setColor(int color) {
        this.color = color;
        return this;
    }
}
