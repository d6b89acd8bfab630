/*
 * Supplies the pager's second page by inflating the marine-conditions tab layout into the
 * container without attaching it, leaving attachment to the pager.
 */
package com.evsalin.Weather24New;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsalin.R;

public class SeetoestandeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_marine_conditions_tab, container, false);
        return view;
    }


}
