package com.miritix.ui;

import android.view.View;

public interface FeedbackStateMapper {

    /**
     * Map a feedback state with a view-tree, by providing
     * the root view id of the view-tree.
     * <p/>
     * This special kind of view-tree can be seen as feedback-state view.
     * The id of the feedback state `view tree` is used to pick the right
     * feedback state view when the state changes.
     */
    public FeedbackStateMapper setViewForState(AsyncFeedbackView.FeedbackState state, int id);


    /**
     * Returns the view tree registered for the state with setViewForState.
     */
    View getViewForState(AsyncFeedbackView.FeedbackState state);
}
