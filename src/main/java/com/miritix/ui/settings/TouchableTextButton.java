/*
 * A TextButton that also attaches an optional touch listener to the bound view, after TextButton
 * has set the click listener.
 */
package com.miritix.ui.settings;

import android.view.View;

public class TouchableTextButton extends TextButton {

    private View.OnTouchListener touchListener;

    public TouchableTextButton(int layout, String text, Object... params) {
        super(layout, text, params);
    }

    public TouchableTextButton(int layout, int textviewId, String text, Object... params) {
        super(layout, textviewId, text, params);
    }

    public TouchableTextButton onTouchListener(View.OnTouchListener touchListener) {
        this.touchListener  = touchListener;
        return this;
    }

    @Override
    public void bindView(int groupPosition, View view) {
        super.bindView(groupPosition, view);
        // Always remove the listener!
        view.setOnTouchListener(null);
        // Clearing first keeps a view recycled from another row from holding that row's touch
        // handler when this row has none.
        if(touchListener != null) {
            view.setOnTouchListener(touchListener);
        }
    }
}
