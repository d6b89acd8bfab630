package com.miritix.ui.sections;

import android.view.View;

import com.miritix.ui.R;

/**
 * A row of text that runs its action when tapped (no action: a plain row).
 */
public class Btn extends StaticText {

    private final View.OnClickListener action;

    public Btn(View.OnClickListener action, String text) {
        super(R.layout.cell_btn, text);
        this.action = action;
    }

    @Override
    public void bindView(int position, View view) {
        super.bindView(position, view);
        view.setOnClickListener(action);
        // Listener and clickability are set on every bind; a null action makes the row not
        // clickable.
        view.setClickable(action != null);
    }
}
