/*
 * Fluent builders for Android layout parameter objects. Each static factory creates a params
 * object with default sizes and wraps it in a builder. Chained calls mutate that one object, and
 * build() hands it back. Subclasses add settings for particular containers: weight and gravity for
 * LinearLayout, positioning rules for RelativeLayout, and spacing for FlowLayout.
 */
package com.miritix;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import com.miritix.widgets.FlowLayout;

public class LParams {
	/**
	 * Public and not final, so any code can reassign them; every default size below reads them at
	 * call time.
	 */
	public static int MatchParent = ViewGroup.LayoutParams.MATCH_PARENT;
	public static int WrapContent = ViewGroup.LayoutParams.WRAP_CONTENT;
	
	
	/**
	 * Starts matching the parent in both dimensions; the same holds for flow().
	 */
	public static RelBuilder<RelativeLayout.LayoutParams> relative() {
		return new RelBuilder<RelativeLayout.LayoutParams>(new RelativeLayout.LayoutParams(MatchParent, MatchParent));
	}
	public static FlowBuilder<FlowLayout.LayoutParams> flow() {
		return new FlowBuilder<FlowLayout.LayoutParams>(new FlowLayout.LayoutParams(MatchParent, MatchParent));
	}
	
	/**
	 * Either argument given as -1 becomes WrapContent. Other values are passed through as sizes.
	 */
	public static LinBuilder<LinearLayout.LayoutParams> linear(int width, int height) {
		if(width==-1) width = WrapContent;
		if(height==-1) height = WrapContent;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
		return new LinBuilder<LinearLayout.LayoutParams>(lp);
	}
	
	/**
	 * Full width, content height.
	 */
	public static LinBuilder<LinearLayout.LayoutParams> linear() {
		return new LinBuilder<LinearLayout.LayoutParams>(new LinearLayout.LayoutParams(MatchParent, WrapContent));
	}
	
	/**
	 * The frame, tableRow and view factories all start wrapping content in both dimensions.
	 */
	public static Builder<FrameLayout.LayoutParams> frame() {
		return new Builder<FrameLayout.LayoutParams>(new FrameLayout.LayoutParams(WrapContent, WrapContent));
	}
	public static Builder<TableRow.LayoutParams> tableRow() {
		return new Builder<TableRow.LayoutParams>(new TableRow.LayoutParams(WrapContent, WrapContent));
	}
	
	public static Builder<ViewGroup.MarginLayoutParams> view() {
		return new Builder<ViewGroup.MarginLayoutParams>(new ViewGroup.MarginLayoutParams(WrapContent, WrapContent));
	}
	
	/**
	 * T is bounded by MarginLayoutParams so that the margin setters work for every subclass.
	 */
	public static class Builder<T extends ViewGroup.MarginLayoutParams> {
		/**
		 * The single instance that every setter mutates and build() returns.
		 */
		protected T lp;

		public Builder(T lp) {
			this.lp = lp;
		}
		
		/**
		 * Stores raw values, with no -1 substitution.
		 */
		public Builder<T> exactly(int width, int height) {
			lp.width = width;
			lp.height = height;
			return this;
		}
		
		public Builder<T> w(int width) {
			lp.width = width;
			return this;
		}
		
		public Builder<T> h(int height) {
			lp.height = height;
			return this;
		}
		
		public Builder<T> wrap() {
			return this.wrap(-1, -1);
		}
		
		/**
		 * -1 stands for WrapContent in that dimension. Example: wrap(120, -1) gives width 120 and
		 * height WrapContent.
		 */
		public Builder<T> wrap(int width, int height) {
			lp.width = width==-1?WrapContent:width;
			lp.height = height==-1?WrapContent:height;
			return this;
		}
		
		public Builder<T> match() {
			return this.match(-1, -1);
		}
		
		/**
		 * -1 stands for MatchParent in that dimension.
		 */
		public Builder<T> match(int width, int height) {
			lp.width = width==-1?MatchParent:width;
			lp.height = height==-1?MatchParent:height;
			return this;
		}
		
		/**
		 * Gives full width and content height.
		 */
		public Builder<T> matchWrap() {
			return this.matchWrap(MatchParent, WrapContent);
		}
		
		/**
		 * -1 means MatchParent for width but WrapContent for height.
		 */
		public Builder<T> matchWrap(int width, int height) {
			lp.width = width==-1?MatchParent:width;
			lp.height = height==-1?WrapContent:height;
			return this;
		}
		
		public Builder<T> wrapMatch() {
			return this.wrapMatch(-1, -1);
		}
		
		/**
		 * The reverse of matchWrap: -1 means WrapContent for width and MatchParent for height.
		 */
		public Builder<T> wrapMatch(int width, int height) {
			lp.width = width==-1?WrapContent:width;
			lp.height = height==-1?MatchParent:height;
			return this;
		}
		
		public Builder<T> margins(int margins) {
			lp.bottomMargin = margins;
			lp.topMargin = margins;
			lp.leftMargin = margins;
			lp.rightMargin = margins;	
			return this;
		}
		
		public Builder<T> hmargins(int hMargins) {
			lp.leftMargin = hMargins;
			lp.rightMargin = hMargins;	
			return this;
		}
		
		public Builder<T> vmargins(int vMargins) {
			lp.bottomMargin = vMargins;
			lp.topMargin = vMargins;	
			return this;
		}
		
		/**
		 * Horizontal value first, vertical second.
		 */
		public Builder<T> margins(int hMargins, int vMargins) {
			lp.bottomMargin = vMargins;
			lp.topMargin = vMargins;	
			lp.leftMargin = hMargins;
			lp.rightMargin = hMargins;	
			return this;
		}
		
		/**
		 * Argument order is left, top, right, bottom, not the order in which the fields are set.
		 */
		public Builder<T> margins(int left, int top, int right, int bottom) {
			lp.leftMargin = left;
			lp.topMargin = top;
			lp.rightMargin = right;	
			lp.bottomMargin = bottom;
			return this;
		}
		
		/**
		 * Returns the same instance every time. Later calls on this builder still change params
		 * already handed out.
		 */
		public T build() {
			return this.lp;
		}
	};
	
	/**
	 * The inherited setters return Builder<T>, so weight and gravity must be chained before any of
	 * them.
	 */
	public static class LinBuilder<T extends LinearLayout.LayoutParams> extends Builder<T> {
		public LinBuilder(T lp) {
			super(lp);
		}
		
		public LinBuilder<T> weight(float weight) {
			this.lp.weight =  weight;
			return this;
		}
		
		public LinBuilder<T> gravity(int gravity) {
			this.lp.gravity = gravity;
			return this;
		}
		
		/**
		 * Width 0 with weight 1 makes a LinearLayout give this view a weighted share of the
		 * leftover horizontal space. Any weight set earlier is overwritten.
		 */
		public LinBuilder<T> fillHSpace() {
			lp.width = 0;
			lp.weight = 1f;
			return this;
		}
		
		/**
		 * Vertical counterpart of fillHSpace; it also overwrites any earlier weight.
		 */
		public LinBuilder<T> fillVSpace() {
			lp.height = 0;
			lp.weight = 1f;
			return this;
		}
	};
	
	/**
	 * Rules accumulate on the params. Calling the same rule again replaces its value, and
	 * inherited setters lose these methods from the chain.
	 */
	public static class RelBuilder<T extends RelativeLayout.LayoutParams> extends Builder<T> {
		/**
		 * Matches the value RelativeLayout uses to switch on a rule that takes no anchor view.
		 */
		static final int TRUE = -1;
		
		public RelBuilder(T lp) {
			super(lp);
		}
		
		/**
		 * id is the anchor sibling's view id. The other sibling rules below work the same way.
		 */
		public RelBuilder<T> LeftOf(int id) {
			lp.addRule(RelativeLayout.LEFT_OF, id);
			return this;
		}
		
		public RelBuilder<T> RightOf(int id) {
			lp.addRule(RelativeLayout.RIGHT_OF, id);
			return this;
		}
		
		public RelBuilder<T> Above(int id) {
			lp.addRule(RelativeLayout.ABOVE, id);
			return this;
		}
		
		public RelBuilder<T> Below(int id) {
			lp.addRule(RelativeLayout.BELOW, id);
			return this;
		}
		
		public RelBuilder<T> AlignBaseline(int id) {
			lp.addRule(RelativeLayout.ALIGN_BASELINE, id);
			return this;
		}
		
		public RelBuilder<T> AlignLeft(int id) {
			lp.addRule(RelativeLayout.ALIGN_LEFT, id);
			return this;
		}
		
		public RelBuilder<T> AlignTop(int id) {
			lp.addRule(RelativeLayout.ALIGN_TOP, id);
			return this;
		}
		
		public RelBuilder<T> AlignRight(int id) {
			lp.addRule(RelativeLayout.ALIGN_RIGHT, id);
			return this;
		}
		
		public RelBuilder<T> AlignBottom(int id) {
			lp.addRule(RelativeLayout.ALIGN_BOTTOM, id);
			return this;
		}
		
		public RelBuilder<T> AlignParentLeft() {
			return this.AlignParentLeft(RelBuilder.TRUE);
		}
		
		/**
		 * The argument is stored as the rule's value. The no-argument form passes TRUE.
		 */
		public RelBuilder<T> AlignParentLeft(int id) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, id);
			return this;
		}
		
		public RelBuilder<T> AlignParentTop() {
			return this.AlignParentTop(RelBuilder.TRUE);
		}
		
		public RelBuilder<T> AlignParentTop(int id) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, id);
			return this;
		}
		
		public RelBuilder<T> AlignParentRight() {
			return this.AlignParentRight(RelBuilder.TRUE);
		}
		
		public RelBuilder<T> AlignParentRight(int id) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, id);
			return this;
		}
		
		public RelBuilder<T> AlignParentBottom() {
			return this.AlignParentBottom(RelBuilder.TRUE);
		}
		
		public RelBuilder<T> AlignParentBottom(int id) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, id);
			return this;
		}
		
		public RelBuilder<T> CenterInParent() {
			return this.CenterInParent(RelBuilder.TRUE);
		}
		
		public RelBuilder<T> CenterInParent(int id) {
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, id);
			return this;
		}
		
		public RelBuilder<T> CenterHorizontal() {
			return this.CenterHorizontal(RelBuilder.TRUE);
		}
		
		public RelBuilder<T> CenterHorizontal(int id) {
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL, id);
			return this;
		}
		
		public RelBuilder<T> CenterVertical() {
			return this.CenterVertical(RelBuilder.TRUE);
		}
		
		public RelBuilder<T> CenterVertical(int id) {
			lp.addRule(RelativeLayout.CENTER_VERTICAL, id);
			return this;
		}
	};
	
	/**
	 * Writes the spacing and newLine fields of FlowLayout.LayoutParams directly.
	 */
	public static class FlowBuilder<T extends FlowLayout.LayoutParams> extends Builder<T> {
		public FlowBuilder(T lp) {
			super(lp);
		}
		
		public FlowBuilder<T> spacing(int spacing) {
			this.lp.horizontalSpacing = spacing;
			this.lp.verticalSpacing = spacing;
			return this;
		}
		
		public FlowBuilder<T> hspacing(int spacing) {
			this.lp.horizontalSpacing = spacing;
			return this;
		}
		
		public FlowBuilder<T> vspacing(int spacing) {
			this.lp.verticalSpacing = spacing;
			return this;
		}
		
		/**
		 * Horizontal spacing first, vertical second.
		 */
		public FlowBuilder<T> spacing(int hSpacing, int vSpacing) {
			this.lp.horizontalSpacing = hSpacing;
			this.lp.verticalSpacing = vSpacing;
			return this;
		}
		
		public FlowBuilder<T> newLine(boolean newLine) {
			this.lp.newLine = newLine;
			return this;
		}
	};
}
