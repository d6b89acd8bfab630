/*
 * Row built by the superclass from a null first argument and the given text, then switched to the
 * cell_text_btn layout.
 */
package com.miritix.ui.sections;

import com.miritix.ui.R;

public class NoData extends Btn {
    public NoData() {
        this("No Data Available");
    }

    public NoData(String text) {
        super(null, text);
        this.layout = R.layout.cell_text_btn;
    }
}
