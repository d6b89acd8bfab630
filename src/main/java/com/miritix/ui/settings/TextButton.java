/*
 * A static-text settings row that attaches an optional click listener to its bound view.
 */
package com.miritix.ui.settings;

import android.view.View;

import com.miritix.ui.sections.StaticText;

public class TextButton extends StaticText {

    private View.OnClickListener onClick;

    public TextButton(int layout, String text, Object... params) {
        super(layout, text, params);
    }

    public TextButton(int layout, int textviewId, String text, Object ...params) {
        super(layout, textviewId, text, params);
    }

    public TextButton onClick(View.OnClickListener onClick) {
        this.onClick  = onClick;
        return this;
    }

    @Override
    public void bindView(int groupPosition, View view) {
        super.bindView(groupPosition, view);
        // Set on every bind, even when null, which clears a listener left on a recycled view by
        // another row.
        view.setOnClickListener(onClick);
    }
}
