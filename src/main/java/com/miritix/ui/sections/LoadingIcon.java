/*
 * Text row that shows "Loading..." in the cell_loading layout. DataSection.load puts it in place
 * of the data while loading.
 */
package com.miritix.ui.sections;

import com.miritix.ui.R;

public class LoadingIcon extends StaticText {

    public LoadingIcon() {
        super(R.layout.cell_loading, R.id.text, "Loading...");
    }

    public LoadingIcon(int layout, int subView, String text, Object[] vals) {
        super(layout, subView, text, vals);
    }
}
