/*
 * Receives clicks on feedback action views, with their id and state.
 */
package com.miritix.ui;

import android.view.View;

public interface FeedbackActionHandler {
    void onActionClick(int viewId, View view, AsyncFeedbackView.FeedbackState state);
}
