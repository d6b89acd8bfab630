/*
 * Lists traffic incidents in a RecyclerView; the view itself only logs on creation. Its nested
 * adapter binds each `Incident` to a `TrafficItemView` with the share button shown. It tracks one
 * selected row, highlights it, and on a tap moves the highlight and reports the row to a
 * `RecyclerViewClick` listener.
 */
package com.lanviro.traffic;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.miritix.app.App;

import java.util.List;

import tfr.Incident;

public class TrafficRecyclerView extends RecyclerView {

    public TrafficRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TrafficRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TrafficRecyclerView(Context context) {
        super(context);
        init();
    }

    public void init(){
        App.log().info(this, "TrafficRecyclerView init");
    }

    public static class TrafficAdapter extends RecyclerView.Adapter<TrafficAdapter.ViewHolder> {

        private List<Incident> data;
        private Context context;
        /**
         * Starts at 0, so the first row shows as selected before any tap.
         */
        private int selectedIndex = 0;

        /**
         * Called on every row tap with no null check, so it must be set before rows can be
         * clicked.
         */
        public RecyclerViewClick clickListener;

        public TrafficAdapter(List<Incident> items, Context context,RecyclerViewClick clickListener){
            App.log().info(this, "TrafficAdapter init");
            this.data = items;
            this.context = context;
            this.clickListener = clickListener;
        }

        /**
         * Only stores the index without notifying, so rows already on screen keep their old
         * highlight until they are rebound.
         */
        public void setSelected(int position){

            selectedIndex = position;
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            TrafficItemView itemView = new TrafficItemView(context);
            itemView.setshowShare(true);
            return new ViewHolder(itemView);
        }

        public int getItemPosition(Incident newsItem){
            // `indexOf` uses `equals`, and returns -1 when the incident is not in the list.
            return data.indexOf(newsItem);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int position) {
            App.log().info(this, "TrafficAdapter onBindViewHolder");

            TrafficItemView listItem = viewHolder.item;
            // Rows are recycled, so the selected state must be set on every bind, or a reused view
            // would keep another row's highlight.
            listItem.setSelected(position==selectedIndex);
            listItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Redraws the old row and then the new one; with row 2 selected, tapping row 5
                    // rebinds rows 2 and 5.
                    notifyItemChanged(selectedIndex);
                    selectedIndex = position;
                    notifyItemChanged(selectedIndex);
                    clickListener.recyclerViewListClicked(v, position, data.get(position));
                }
            });

            // A new share listener is made on each bind, tied to the incident at this position.
            TrafficActivity.ShareClick share = new TrafficActivity.ShareClick(context, data.get(position));
            listItem.getShareButton().setOnClickListener(share);
            // The share button shows here because `onCreateViewHolder` called `setshowShare(true)`
            // before this `loadData`.
            listItem.loadData(data.get(position));

        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public TrafficItemView item;

            public ViewHolder(TrafficItemView item) {
                super(item);
                this.item = item;
                this.item.setClickable(true);
            }
        }
    }
}
