package com.evsalin.Weather24New;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsalin.R;

/**
 * First pager page, the weather tab; it inflates the weather conditions layout.
 */
public class WeerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weather_tab, container, false);
        return view;
    }
}
