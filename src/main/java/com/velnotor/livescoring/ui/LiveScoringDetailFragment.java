/*
 * Inflates the match detail layout for one match and reads the match id from the arguments that
 * newInstance writes. onCreate initialises Fresco if needed and also overwrites the static
 * LiveScoringFragment.sportTypeAll label, so whichever of the two fragments was created last
 * decides that value.
 */
package com.velnotor.livescoring.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.velnotor.livescoring.R;

/**
 * Fragment that displays the live score detail layout for a single match.
 */
public class LiveScoringDetailFragment extends Fragment {

    private static final String TAG = LiveScoringDetailFragment.class.getSimpleName();

    public final static String KEY_MATCH_ID = "matchId";

    private String matchId;

    public static Fragment newInstance(String matchId){
        Bundle arguments = new Bundle();
        // The id is stored with putSerializable but read with getString; both use the same key,
        // and a String value comes back unchanged.
        arguments.putSerializable(KEY_MATCH_ID, matchId);
        LiveScoringDetailFragment manager = new LiveScoringDetailFragment();
        manager.setArguments(arguments);

        return manager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco must be initialised before its image views draw; the guard keeps a second
        // fragment from initialising it again.
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(getActivity().getApplicationContext());
        }

        LiveScoringFragment.sportTypeAll = getString(R.string.sport_type_all);

        Bundle args = getArguments();
        if (null != args) {
            matchId =  args.getString(KEY_MATCH_ID);
        }
        // The instance is kept across configuration changes, so matchId survives rotation without
        // being saved to a Bundle.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_match_detail, container, false);

        return rootView;
    }
}
