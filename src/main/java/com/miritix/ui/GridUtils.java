/*
 * Sets a GridView's column count from its measured width once, after the first layout pass, and
 * reports the count to an optional callback.
 */
package com.miritix.ui;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.ViewTreeObserver;
import android.widget.GridView;

import app.Callback;

import com.miritix.app.App;

public class GridUtils {
	
	@SuppressLint("NewApi")
	public static void autoCols(final GridView grid, final int min, final Callback<Integer> cb) {
		grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		grid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					grid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					grid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				int availableWidth = grid.getMeasuredWidth();

				// Uses truncating division, e.g. a width of 1080 px with min 300 gives 3 columns,
				// stretched to fill the width. Setting the adapter again makes the grid lay out
				// with the new count.
				int numColumns = (int) ((float) availableWidth / min);
				grid.setNumColumns(numColumns);
				grid.setAdapter(grid.getAdapter());
				App.log().debug(GridUtils.class, "autoCols %s", numColumns);
				if (cb != null) {
					cb.onResult(numColumns);
				}
			}
		});
	}
}
