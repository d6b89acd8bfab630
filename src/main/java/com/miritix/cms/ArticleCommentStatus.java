/*
 * Comment-status constants are matched against numeric server values by ordinal. canView returns
 * true only for 1 (Moderated) or 2 (Unmoderated) and false for null, so reordering the constants
 * changes which numbers pass.
 */
package com.miritix.cms;

public enum ArticleCommentStatus {
    None,
    Moderated,
    Unmoderated,
    Disabled,
    Closed;

    public static boolean canView(Integer commentStatus) {
        return commentStatus != null &&
                commentStatus != ArticleCommentStatus.Closed.ordinal() &&
                (commentStatus == ArticleCommentStatus.Moderated.ordinal() ||
                        commentStatus == ArticleCommentStatus.Unmoderated.ordinal() ||
                        commentStatus == ArticleCommentStatus.Closed.ordinal());
    }
}
