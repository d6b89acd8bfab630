/*
 * Text row that shows "Error..." in the cell_error layout. DataSection.onError puts it in place of
 * the data.
 */
package com.miritix.ui.sections;

import com.miritix.ui.R;

public class ErrorRow extends StaticText {
    public ErrorRow() {
        super(R.layout.cell_error, R.id.text, "Error...");
    }

    public ErrorRow(int layout, int subView, String text, Object[] vals) {
        super(layout, subView, text, vals);
    }
}
