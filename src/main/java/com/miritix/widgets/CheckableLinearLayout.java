/*
 * A LinearLayout with its own checked flag, so it can act as a Checkable row. When the drawable
 * state is rebuilt, the flag adds android's checked state to it. By default the flag is also
 * copied into the view's selected state.
 */
package com.miritix.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckableLinearLayout extends LinearLayout implements Checkable {
	private boolean checked;
	/**
	 * When true, setChecked also calls setSelected with the same value, so selectors keyed on
	 * state_selected follow the checked flag.
	 */
	private boolean selectOnCheck = true;
	private static final int[ ] CheckedStateSet = {
		android.R.attr.state_checked
	};

	public CheckableLinearLayout(Context context) {
		super(context);
		init();
	}

	public CheckableLinearLayout(Context context,AttributeSet attrs) {
		super(context,attrs);
		init();
	}

	@TargetApi (Build.VERSION_CODES.HONEYCOMB) public CheckableLinearLayout(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		init();
	}

	private void init() {
	}

	@Override public boolean isChecked() {
		return this.checked;
	}

	@Override public void setChecked(boolean checked) {
		this.checked = checked;
		if (isSelectOnCheck()) {
			setSelected(checked);
		}
	}

	@Override public void toggle() {
		setChecked(!checked);
	}

	public boolean isSelectOnCheck() {
		return selectOnCheck;
	}

	public void setSelectOnCheck(boolean selectOnCheck) {
		this.selectOnCheck = selectOnCheck;
	}

	@Override protected int[ ] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved so mergeDrawableStates has room to append state_checked after
		// the parent's states.
		final int[ ] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState,CheckedStateSet);
		}
		return drawableState;
	}
}
