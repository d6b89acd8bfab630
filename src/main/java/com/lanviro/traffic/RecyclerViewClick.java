package com.lanviro.traffic;

import android.view.View;

import tfr.Incident;

/**
 * Callback for clicks on an item in a RecyclerView list.
 */
public interface RecyclerViewClick {
    /**
     * Receives the clicked view, its adapter position and the incident shown at that position.
     */
    public void recyclerViewListClicked(View v, int position, Incident item);
}
