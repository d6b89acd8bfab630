/*
 * Shows one `Incident` in a `TrafficItemView` as a pager page. `setData` keeps the incident in a
 * field and also in the argument bundle under `KEY_DATA`, so `onCreateView` can fall back to the
 * bundle when the field is empty.
 */
package com.lanviro.traffic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tfr.Incident;

public class TrafficPagerFragment extends Fragment {

    private static final String KEY_DATA = "data";

    private Incident data;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TrafficItemView newItem = new TrafficItemView(getActivity());
        // A page rebuilt from saved state after the process was killed has its incident only in
        // the arguments.
        if (data == null) {
            data = (Incident) getArguments().getSerializable(KEY_DATA);
        }
        newItem.loadData(data);
        newItem.setActive();
        setRetainInstance(true);
        return  newItem;
    }


    /**
     * Call this before the fragment is attached, because `setArguments` is rejected once the
     * fragment's state is saved. `putSerializable` requires `Incident` to be `Serializable`.
     */
    public void setData(Incident data){
        this.data = data;
        Bundle args = new Bundle();
        args.putSerializable(KEY_DATA, data);
        setArguments(args);
    }


}
