/*
 * Shows a list of SportType values in a spinner, one text row per entry holding the sport's
 * display value. The closed spinner and its drop-down build the same row.
 */
package com.velnotor.livescoring.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Custom Adapter/Datasource for the Sports Spinner to expose the Enum SportType as an arrayAdapter
 */

public class SportSpinnerAdapter extends ArrayAdapter<SportType> {

    private LayoutInflater layoutInflater;
    private int itemLayout;
    /**
     * The adapter's own reference to the list handed to the superclass; getCustomView and getCount
     * read from it.
     */
    private List<SportType> sportTypes;

    public SportSpinnerAdapter(Context context, int layoutResourceId, List<SportType> sportTypes) {
        super(context, layoutResourceId, sportTypes);
        layoutInflater = LayoutInflater.from(context);
        itemLayout = layoutResourceId;
        this.sportTypes = sportTypes;
    }

    @Override
    public @NonNull View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Reuses convertView when one is given, otherwise inflates itemLayout without attaching it.
     * The layout's root must be a TextView because of the cast. Example: Football shows as Soccer.
     */
    private View getCustomView(int position, View convertView, ViewGroup parent) {

        SportType sportType = sportTypes.get(position);

        if (convertView == null) {
            convertView = layoutInflater.inflate(itemLayout, parent, false);
        }

        ((TextView) convertView).setText(sportType.value());

        return convertView;
    }

    @Override
    public int getCount() {
       // A null list yields zero rows.
       return sportTypes != null ? sportTypes.size() : 0;
    }
}
