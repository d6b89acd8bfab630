/*
 * Shows a list of Comment items in a RecyclerView, one comment_layout row per item with its
 * minutes and text. The list is held by reference, and setData swaps it and redraws every row.
 */
package com.velnotor.livescoring.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnotor.livescoring.R;

import java.util.List;

import model.Comment;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.CommentViewHolder> {
    private List<Comment> commentList;

    public CommentsAdapter(List<Comment> items) {
        commentList = items;
    }

    @Override
    public CommentsAdapter.CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The cast requires the root of comment_layout to be a RelativeLayout; passing false
        // leaves attaching the row to the RecyclerView.
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.comment_layout, parent, false);
        return new CommentViewHolder(layout);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so setData(null) shows no rows instead of failing.
        return commentList != null ? commentList.size() : 0;
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        Comment comment = commentList.get(position);
        holder.minutes.setText(comment.getMinutes());
        holder.comment.setText(comment.getText());
    }

    public void setData(List<Comment> items) {
        this.commentList = items;
        // No diff is computed, so every visible row is rebound even when only one comment changed.
        notifyDataSetChanged();
    }

    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        private TextView comment;
        private TextView minutes;

        /**
         * Both TextViews are looked up once per row view, so binding only sets text.
         */
        public CommentViewHolder(View itemView) {
            super(itemView);
            comment = (TextView) itemView.findViewById(R.id.comment_view);
            minutes = (TextView) itemView.findViewById(R.id.minutes_view);
        }
    }
}
