/*
 * Colour drawable whose right bound is forced to 6 dp, so with a left bound of 0 it fills a 6 dp
 * wide strip.
 */
package com.miritix.ui;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;

import com.miritix.Units;

public class LineDrawable extends ColorDrawable {
	
	public LineDrawable(int colour) {
		super(colour);
	}

	@Override
	public void setBounds(Rect bounds) {
		bounds.right = Units.dp(6);
		super.setBounds(bounds);
	}

}
