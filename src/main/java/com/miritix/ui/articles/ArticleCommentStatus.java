/*
 * Comment states whose ordinals are compared with raw integer status values.
 */
package com.miritix.ui.articles;

public enum ArticleCommentStatus {
	None,
	Moderated,
	Unmoderated,
	Disabled,
	Closed;

	/**
	 * False for null or 3, Disabled's ordinal; reordering the constants changes this result.
	 */
	public static boolean canView(Integer statusValue) {
		return statusValue != null && statusValue != Disabled.ordinal();
	}
}
