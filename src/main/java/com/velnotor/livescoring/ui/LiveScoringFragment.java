/*
 * Shows a sport filter spinner and one SportContainer for each sport type passed in, except
 * SportType.All. A sport counts as selected when the user picks it while the fragment is visible,
 * or automatically from the first spinner item the first time the fragment becomes visible. Each
 * selection logs an analytics event and posts a SportFilterMessageEvent on the default EventBus.
 * The first visibility also logs a load event for the listed sports. Sport types and ad properties
 * arrive only through arguments written by newInstance, so that factory must be used to create the
 * fragment.
 */
package com.velnotor.livescoring.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import app.StringUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.velnotor.livescoring.R;
import com.velnotor.livescoring.service.LiveScoreAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Base Fragment class that generates and displays the live score UI
 */
public class LiveScoringFragment extends Fragment {

    private static final String TAG = LiveScoringFragment.class.getSimpleName();

    public final static String KEY_FILTER_CHANGED = "sport_filter_changed";
    public final static String KEY_SPORT_TYPES = "sport_types";

    public final static String KEY_AD_PROPERTIES = "ad_properties";
    public final static String LIVE_SCORING_TOP_AD_UNIT = "live_scoring_top_ad_unit";
    public final static String LIVE_SCORING_TOP_AD_SIZES = "live_scoring_top_ad_sizes";

    // UI Elements
    private View sportFilterDivider;
    private LinearLayout sportContainerHost;
    private Spinner sportFilter;

    // All the data we need to get started with
    private SportSpinnerAdapter sportFilterSpinnerAdapter;

    private ArrayList<SportType> sportTypes;
    private List<SportContainer> sportContainers = new ArrayList<>();

    /**
     * A static label filled from the sport_type_all string; this fragment and
     * LiveScoringDetailFragment both overwrite it in onCreate.
     */
    public static String sportTypeAll;

    private Map<String, String> adProperties;

    /**
     * Makes the load event and the initial selection happen once per instance; the retained
     * instance keeps the flag across rotation.
     */
    private boolean hasTrackedFirebaseAnalytics;

    public static Fragment newInstance(ArrayList<SportType> sportTypes) {
        // Supplies an empty map so the arguments always hold an ad properties map.
        return newInstance(sportTypes, new HashMap<String, String>());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The hint can arrive before onCreateView; the adapter is then still null, so only the
        // load event is attempted and the initial selection is skipped. The flag is set either
        // way, so neither step runs again later.
        if (isVisibleToUser && !hasTrackedFirebaseAnalytics) {
            trackLivescoreLoad();

            if (sportFilterSpinnerAdapter != null && sportFilterSpinnerAdapter.getCount() > 0) {
                // The initial selection is whatever the adapter holds at position 0, which follows
                // the order of the sportTypes list.
                setSelectedSportType(sportFilterSpinnerAdapter.getItem(0));
            }

            hasTrackedFirebaseAnalytics = true;
        }
    }

    public static Fragment newInstance(ArrayList<SportType> sportTypes, HashMap<String, String> adProperties) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(KEY_SPORT_TYPES, sportTypes);
        arguments.putSerializable(KEY_AD_PROPERTIES, adProperties);

        LiveScoringFragment liveScoringFragment = new LiveScoringFragment();
        liveScoringFragment.setArguments(arguments);

        return liveScoringFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(getActivity().getApplicationContext());
        }

        sportTypeAll = getString(R.string.sport_type_all);

        Bundle args = getArguments();
        if (null != args) {
            // Both casts rely on newInstance having stored an ArrayList and a HashMap. Without
            // arguments sportTypes stays null, and onCreateView needs it to be non-null.
            sportTypes = (ArrayList<SportType>) args.getSerializable(KEY_SPORT_TYPES);
            adProperties = (HashMap<String, String>) args.getSerializable(KEY_AD_PROPERTIES);
        }

        // The fragment outlives its views, which is why onDestroyView empties sportContainers.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_livescoring, container, false);

        // A new adapter is made for each view hierarchy, because the previous spinner went away
        // with the old views.
        sportFilterSpinnerAdapter = new SportSpinnerAdapter(getActivity(), R.layout.spinner_sport_type_layout, sportTypes);
        sportContainerHost = (LinearLayout) rootView.findViewById(R.id.sport_container_host);
        sportFilterDivider = rootView.findViewById(R.id.sport_filter_divider);
        sportFilter = (Spinner) rootView.findViewById(R.id.sport_filter);
        sportFilter.setAdapter(sportFilterSpinnerAdapter);

        sportFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A Spinner reports its initial selection on layout; this check keeps a fragment
                // the user cannot see from posting filter events. The first visible selection
                // comes from setUserVisibleHint instead.
                if(getUserVisibleHint()){
                    setSelectedSportType(sportFilterSpinnerAdapter.getItem(i));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Log.d(TAG, "Nothing Selected");
            }
        });

        // A single sport type needs no filter
        if (sportTypes.size() == 1) {
            sportFilter.setVisibility(View.GONE);
            sportFilterDivider.setVisibility(View.GONE);
        }
        // Containers are stacked in the host in the same order as sportTypes.
        createSportContainers();

        return rootView;
    }

    public void createSportContainers(){
        for( SportType sportType : sportTypes){
            // All is only a filter choice and has no container; for example, the list All,
            // Football, Rugby yields two containers.
            if(sportType != SportType.All) {
                SportContainer sportContainer = new SportContainer(getActivity());
                sportContainer.initialise(sportType);
                sportContainer.createAndAddSportSections();
                sportContainerHost.addView(sportContainer);
                sportContainers.add(sportContainer);
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops containers that belonged to the destroyed layout, so the next
        // createSportContainers starts from an empty list.
        sportContainers.clear();
    }

    public void setSelectedSportType(SportType sportType) {
        // The sport is reported to analytics by its toString name.
        LiveScoreAnalytics.select(sportType.toString());
        EventBus.getDefault().post(new SportFilterMessageEvent(sportType));
    }

    private void trackLivescoreLoad() {
        if (getContext() != null && sportTypes != null) {
            List<SportType> sportTypeList = new ArrayList<>();
            // Works on a copy so that sportTypes keeps All for the spinner; remove(Object) drops
            // only the first All entry.
            sportTypeList.addAll(sportTypes);
            sportTypeList.remove(SportType.All);
            LiveScoreAnalytics.livescoreLoad(StringUtils.join(",", sportTypeList));
        }
    }
}
