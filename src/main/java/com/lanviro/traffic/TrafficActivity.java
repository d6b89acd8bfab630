/*
 * Loads the traffic incidents once in init and shows the same list in a pager and in a recycler
 * list, whose positions match. A row click only moves the pager; the pager's page listener then
 * marks the matching row and scrolls to it. ShareClick builds a plain-text summary of one incident
 * and opens the system share chooser.
 */
package com.lanviro.traffic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import app.Callback;
import app.StringUtils;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.Ui;
import com.miritix.analytics.FirebaseEvents;
import com.miritix.app.Activity;
import com.miritix.app.App;
import com.miritix.cms.Cms;
import com.miritix.rest.Request;
import com.miritix.ui.Analytics;

import java.util.ArrayList;

import tfr.Incident;
import tfr.TrafficService;

/**
 * Traffic incidents: the pager on top shows the selected incident, the list below shows them all
 * with a share button on each row.
 */
@Layout(name = "traffic_activity")
public class TrafficActivity extends Activity implements RecyclerViewClick, Callback<ArrayList<Incident>> {

    @InjectView
    TrafficIncidentViewPager incidentPager;

    @InjectView
    TrafficRecyclerView incidentList;

    /**
     * Null until the incidents arrive, so the page listener skips list updates before then.
     */
    private TrafficRecyclerView.TrafficAdapter listAdapter;

    public static void start(android.app.Activity activity) {
        activity.startActivity(new Intent(activity, TrafficActivity.class));
    }

    public static TrafficService trafficSvc() {
        // Asks the CMS for the traffic service with an empty path.
        return Cms.instance().svc("", TrafficService.class);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        incidentList.setLayoutManager(new LinearLayoutManager(this));
        // Swiping the pager moves the selected row with it.
        incidentPager.pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The index check skips work when the row is already selected.
                if (listAdapter != null && listAdapter.getSelectedIndex() != position) {
                    listAdapter.setSelected(position);
                    listAdapter.notifyDataSetChanged();
                    incidentList.scrollToPosition(position);
                }
            }
        });
        // The activity itself receives the result through onResult or onError.
        trafficSvc().GetIncidents(new Request<ArrayList<Incident>>(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.setScreenName(this, FirebaseEvents.SCREEN_TRAFFIC);
    }

    @Override
    public void onResult(ArrayList<Incident> result) {
        App.log().debug(this, "incidents loaded %s", result.size());
        // Builds a fresh adapter per load over the same list the pager gets, so a row index and a
        // page index name the same incident.
        listAdapter = new TrafficRecyclerView.TrafficAdapter(result, this, this);
        incidentList.setAdapter(listAdapter);
        incidentPager.adapter.data = result;
        incidentPager.adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(Throwable error) {
        App.log().error(this, error);
        Ui.toast("failed to load traffic incidents");
    }

    @Override
    public void recyclerViewListClicked(View v, int position, Incident item) {
        // Moves the pager with animation; the page listener then updates the list selection.
        incidentPager.pager.setCurrentItem(position, true);
    }

    /**
     * Shares one incident as plain text through the system chooser.
     */
    public static class ShareClick implements View.OnClickListener {
        private final Context context;
        private final Incident incident;

        public ShareClick(Context context, Incident incident) {
            this.context = context;
            this.incident = incident;
        }

        @Override
        public void onClick(View v) {
            // Example: type "Roadworks", town "Westfield", description "lane closed" and direction
            // "north" give "Roadworks - Westfield: lane closed : north". An empty direction leaves
            // the last part off.
            String text = incident.getType() + " - " + incident.getTown() + ": " + incident.getDescription();
            if (StringUtils.isNotEmpty(incident.getDirection())) {
                text += " : " + incident.getDirection();
            }
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, incident.getType());
            send.putExtra(Intent.EXTRA_TEXT, text);
            // The share is tracked when the chooser opens, not when the user completes a share.
            Analytics.trackEvent(FirebaseEvents.SHARE_TRAFFIC_INCIDENT, null);
            // The chooser is shown even if the user has set a default app for plain text.
            context.startActivity(Intent.createChooser(send, "Share incident"));
        }
    }
}
