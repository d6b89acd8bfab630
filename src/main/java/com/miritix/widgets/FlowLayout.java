/*
 * Lays children out in rows or columns that wrap, like words in a paragraph. onMeasure measures
 * each visible child and advances along the main axis: width when horizontal, height otherwise. A
 * child starts a new line when it would pass the available size or its layout params ask for one.
 * onMeasure stores each child's top-left corner in its LayoutParams, and onLayout only places
 * children at those stored points, so it relies on a prior measure pass. Spacing comes from the
 * layout's attributes unless a child's params override it.
 */
package com.miritix.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.miritix.R;

public class FlowLayout extends ViewGroup {
	private int horizontalSpacing;
	private int verticalSpacing;
	/**
	 * Every constructor runs readStyleParameters, which replaces this with the orientation
	 * attribute, or 0 (LinearLayout.HORIZONTAL) when it is unset.
	 */
	private int Orientation = LinearLayout.HORIZONTAL;

	public FlowLayout(Context context) {
		super(context);
		readStyleParameters(context, null);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		readStyleParameters(context, attrs);
	}

	public FlowLayout(
			Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readStyleParameters(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Content width inside the horizontal padding; in horizontal orientation this is the limit
		// that lines wrap against.
		final int sizeWidth = MeasureSpec.getSize(widthMeasureSpec) - this.getPaddingRight() - this.getPaddingLeft();
		final int sizeHeight = MeasureSpec.getSize(heightMeasureSpec) - this.getPaddingRight() - this.getPaddingLeft();
		final int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
		final int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

		// size and mode belong to the main axis, along which children sit side by side and lines
		// wrap.
		final int size;
		final int mode;
		if (Orientation == LinearLayout.HORIZONTAL) {
			size = sizeWidth;
			mode = modeWidth;
		} else {
			size = sizeHeight;
			mode = modeHeight;
		}

		final int count = this.getChildCount();
		// mainSize is the longest line end so far; totalCrossSize is the finished lines plus the
		// current line's largest child.
		int mainSize = 0;
		int totalCrossSize = 0;

		// Per-line state: line_mainsize is where the next child starts, spacing included;
		// crossSize is the current line's offset; line_crosssize is its extent plus spacing;
		// line_maxcross is its largest child without spacing.
		int line_mainsize = 0;
		int crossSize = 0;
		int line_crosssize = 0;
		int line_maxcross = 0;

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			// An EXACTLY parent spec becomes AT_MOST for children, so even match_parent children
			// are measured up to the full size rather than forced to it.
			int childWidthMesureSpec = MeasureSpec.makeMeasureSpec(
					sizeWidth,
					modeWidth == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : modeWidth);
			int childHeightMesureSpec = MeasureSpec.makeMeasureSpec(
					sizeHeight,
					modeHeight == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : modeHeight);

			measureChild(child, childWidthMesureSpec, childHeightMesureSpec);

			LayoutParams flowLayoutParams = (LayoutParams) child.getLayoutParams();
			int childHorizontalSpacing = getHorizontalSpacing(flowLayoutParams);
			int childVerticalSpacing = getVerticalSpacing(flowLayoutParams);

			int mChild_mainSize;
			int mChild_crossSize;

			if (Orientation == LinearLayout.HORIZONTAL) {
				mChild_mainSize = child.getMeasuredWidth();
				mChild_crossSize = child.getMeasuredHeight();

				// Swapping makes the horizontal spacing the gap between children in a row and the
				// vertical spacing the gap between rows; vertical orientation needs no swap.
				int temp_spacing = childHorizontalSpacing;
				childHorizontalSpacing = childVerticalSpacing;
				childVerticalSpacing = temp_spacing;
			} else {
				mChild_mainSize = child.getMeasuredHeight();
				mChild_crossSize = child.getMeasuredWidth();
			}

			// from here childVerticalSpacing runs along the main axis, childHorizontalSpacing across it
			int childEnd = line_mainsize + mChild_mainSize;
			// childEnd is where this child would end on the current line; line_mainsize adds
			// trailing spacing for the next child.
			line_mainsize = childEnd + childVerticalSpacing;

			// Wraps when the child asks for a new line, or would end past size while the axis is
			// not UNSPECIFIED. With width 300, 100px children and spacing 10, the first two end at
			// 100 and 210; the third would end at 320, so it starts a new line ending at 100. A
			// first child too wide alone wraps while line_crosssize is still 0, so no empty line
			// is counted.
			if (flowLayoutParams.newLine
					|| (mode != MeasureSpec.UNSPECIFIED
					&& childEnd > size)) {
				// The finished line's extent, spacing included, moves the cross offset; the new
				// line starts with just this child and its spacing.
				crossSize += line_crosssize;
				line_mainsize = mChild_mainSize + childVerticalSpacing;
				line_maxcross = mChild_crossSize;
				line_crosssize = mChild_crossSize + childHorizontalSpacing;
				childEnd = mChild_mainSize;
			}

			// The line's extent grows to its largest child plus spacing, while line_maxcross keeps
			// the size without spacing, so the last line adds no trailing gap to the measured
			// size.
			line_crosssize = Math.max(line_crosssize, (mChild_crossSize + childHorizontalSpacing));
			line_maxcross = Math.max(line_maxcross, mChild_crossSize);

			final int curLeft;
			final int curTop;

			if (Orientation == LinearLayout.HORIZONTAL) {
				// childEnd minus the child's own size gives its start on the main axis; crossSize
				// gives its line's offset, and padding is added to both.
				curLeft = this.getPaddingLeft() + childEnd - mChild_mainSize;
				curTop = this.getPaddingTop() + crossSize;
			} else {
				curLeft = this.getPaddingLeft() + crossSize;
				curTop = this.getPaddingTop() + childEnd - mChild_mainSize;
			}

			flowLayoutParams.setPosition(curLeft, curTop);
			mainSize = Math.max(mainSize, childEnd);
			totalCrossSize = crossSize + line_maxcross;
		}

		// resolveSize applies the parent's spec: EXACTLY keeps the given size, AT_MOST caps the
		// content size at it, and UNSPECIFIED uses the content size.
		if (Orientation == LinearLayout.HORIZONTAL) {
			setMeasuredDimension(resolveSize(mainSize + this.getPaddingLeft() + this.getPaddingRight(), widthMeasureSpec), resolveSize(totalCrossSize + this.getPaddingTop() + this.getPaddingBottom(), heightMeasureSpec));
		} else {
			setMeasuredDimension(resolveSize(totalCrossSize + this.getPaddingLeft() + this.getPaddingRight(), widthMeasureSpec), resolveSize(mainSize + this.getPaddingTop() + this.getPaddingBottom(), heightMeasureSpec));
		}
	}

	/**
	 * Uses the child's own spacing when set, else the layout's; NO_SPACING marks an unset value.
	 */
	private int getVerticalSpacing(LayoutParams flowLayoutParams) {
		if (!flowLayoutParams.isVerticalSpacingSpecified()) {
			return getVerticalSpacing();
		}
		return flowLayoutParams.verticalSpacing;
	}

	private int getHorizontalSpacing(LayoutParams flowLayoutParams) {
		if (!flowLayoutParams.horizontalSpacingSpecified()) {
			return getHorizontalSpacing();
		}
		return flowLayoutParams.horizontalSpacing;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Positions were stored by onMeasure with padding already included, so the l, t, r and b
		// bounds are not needed here.
		int childCount = this.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = this.getChildAt(i);
			LayoutParams params = (LayoutParams) child.getLayoutParams();
			int left = params.x;
			int top = params.y;
			child.layout(left, top, left + child.getMeasuredWidth(), top
					+ child.getMeasuredHeight());
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Only this class's LayoutParams pass; ViewGroup converts others through
		// generateLayoutParams before adding the child, which keeps the casts in onMeasure and
		// onLayout valid.
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(
			AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(
			ViewGroup.LayoutParams p) {
		// Only width and height carry over; the spacings stay NO_SPACING and newLine stays false.
		return new LayoutParams(p);
	}

	public static class LayoutParams extends ViewGroup.MarginLayoutParams {

		/**
		 * Top-left corner computed in onMeasure, padding included, and read by onLayout.
		 */
		public int x;
		public int y;

		/**
		 * Marks a spacing the child did not set, so the layout's spacing is used instead.
		 */
		private static int NO_SPACING = -1;
		public int horizontalSpacing = NO_SPACING;
		public int verticalSpacing = NO_SPACING;

		/**
		 * Forces this child to begin a new row or column even if it would fit on the current one.
		 */
		public boolean newLine = false;

		public LayoutParams() {
			super(WRAP_CONTENT, WRAP_CONTENT);
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
			readStyleParameters(context, attrs);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}

		public boolean horizontalSpacingSpecified() {
			return horizontalSpacing != NO_SPACING;
		}

		public boolean isVerticalSpacingSpecified() {
			return verticalSpacing != NO_SPACING;
		}

		public void setPosition(int left, int top) {
			x = left;
			y = top;
		}

		private void readStyleParameters(Context context, AttributeSet attributeSet) {
			// Missing attributes leave the spacings at NO_SPACING and newLine false; recycle runs
			// in finally, so the TypedArray is released even if a read throws.
			TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.FlowLayout_LayoutParameters);
			try {
				horizontalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_LayoutParameters_layout_horizontalSpacing, NO_SPACING);
				verticalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_LayoutParameters_layout_verticalSpacing, NO_SPACING);
				newLine = a.getBoolean(R.styleable.FlowLayout_LayoutParameters_layout_newLine, false);
			} finally {
				a.recycle();
			}
		}

	}

	private void readStyleParameters(Context context, AttributeSet attributeSet) {
		TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.FlowLayout);
		try {
			// Layout-wide spacings default to 0 pixels when the attributes are absent or attrs is
			// null.
			setHorizontalSpacing(a.getDimensionPixelSize(R.styleable.FlowLayout_horizontalSpacing, 0));
			setVerticalSpacing(a.getDimensionPixelSize(R.styleable.FlowLayout_verticalSpacing, 0));
			Orientation = a.getInt(R.styleable.FlowLayout_orientation, 0);
			a.getBoolean(R.styleable.FlowLayout_debugDraw, false);
		} finally {
			a.recycle();
		}
	}

	public int getVerticalSpacing() {
		return verticalSpacing;
	}

	public void setVerticalSpacing(int verticalSpacing) {
		this.verticalSpacing = verticalSpacing;
	}

	public int getHorizontalSpacing() {
		return horizontalSpacing;
	}

	public void setHorizontalSpacing(int horizontalSpacing) {
		this.horizontalSpacing = horizontalSpacing;
	}
}
