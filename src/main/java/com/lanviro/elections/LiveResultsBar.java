/*
 * A horizontal bar that shows one area's live vote results: a winning party and one other party,
 * each with a percentage, a vote count, a coloured line and a logo, plus a line for the remaining
 * share. Data arrives only through the three-argument constructor. init inflates the layout,
 * injects the annotated views, and then setupView fills them. Tapping the bar opens a deep link in
 * a separate app if that app is installed, and opens its store page otherwise. start() runs a
 * Timer that posts load() to the UI thread every 30 seconds. stop() cancels it and is called on
 * detach, on pause and when the bar goes off screen.
 */
package com.lanviro.elections;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.StringUtils;
import app.lifecycle.SimpleLifecycle;
import app.lifecycle.UiLifecycleController;

import com.miritix.InjectView;
import com.miritix.InjectionUtils;
import com.miritix.app.App;
import com.miritix.cms.DateFormatting;
import com.miritix.services.LiveTickerResult;
import com.miritix.services.PartyResultBase;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.config.DeepLinkRoute;
import com.lanviro.ui.core.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LiveResultsBar extends LinearLayout {
    private static final String TAG = "LiveResultsBar";
    /**
     * Thirty seconds in milliseconds (30,000), used by start() as both the first delay and the
     * repeat period.
     */
    private final static int INTERVAL = 30 * 1000;
    @InjectView(R.id.winingPartyPerc)
    TextView winingPartyPerc;

    @InjectView(R.id.winingPartyVotes)
    TextView winingPartyVotes;

    @InjectView(R.id.winingPartyLine)
    TextView winingPartyLine;

    @InjectView(R.id.oppositionPartyLine)
    TextView oppositionPartyLine;

    @InjectView(R.id.otherPartiesLine)
    TextView otherPartiesLine;

    @InjectView(R.id.oppositionPartyPerc)
    TextView oppositionPartyPerc;

    @InjectView(R.id.oppositionPartyVotes)
    TextView oppositionPartyVotes;

    @InjectView(R.id.oppositionPartyLogo)
    ImageView oppositionPartyLogo;

    @InjectView(R.id.winingPartyLogo)
    ImageView winningPartyLogo;

    @InjectView(R.id.lineSpacer1)
    View lineSpacer1;

    @InjectView(R.id.lineSpacer2)
    View lineSpacer2;

    @InjectView(com.evsalin.R.id.loading)
    View loading;

    @InjectView(R.id.no_data_message)
    View tickerNoResults;

    @InjectView(R.id.lastUpdated)
    TextView lastUpdated;

    @InjectView(R.id.area_name)
    TextView areaName;

    /**
     * Maps a lowercased abbreviation with spaces removed to a drawable resource id. A lookup miss
     * makes setPartyLogo load the remote party icon instead.
     */
    Map<String, Integer> nativeLogos = new HashMap<String, Integer>();
    private LiveTickerResult liveTickerResult;
    private LiveTickerHeader.LiveTickerClick liveTickerClick;

    /**
     * Uses the default locale, so a date formats as, for example, "Wed 08 May 14:30", with day and
     * month names localized.
     */
    SimpleDateFormat df = new SimpleDateFormat("EEE dd MMM HH:mm");
    Timer timer;
    private Date lastUpdatedDate;


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LiveResultsBar(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public LiveResultsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public LiveResultsBar(Context context, LiveTickerResult liveTickerResult,
                          LiveTickerHeader.LiveTickerClick liveTickerClick) {
        super(context);
        this.liveTickerResult = liveTickerResult;
        this.liveTickerClick = liveTickerClick;
        init(null);
    }

    private void init(AttributeSet attrs) {
        // attachToRoot is true, so the layout's views become children of this bar. This must run
        // before injectView, which binds fields by id within that hierarchy.
        LayoutInflater.from(getContext()).inflate(R.layout.stats_liveresults_bar, this, true);
        InjectionUtils.injectView(this);
        if (liveTickerResult != null) {
            setupView();
        }
    }

    /**
     * Only shows the loading indicator. This is the method the refresh timer posts every interval.
     */
    public void load() {
        loading.setVisibility(View.VISIBLE);
    }

    private void setupView() {
        // setupView dereferences liveTickerResult, so init calls it only when the three-argument
        // constructor has supplied it; the two AttributeSet constructors leave it null.
        String areaNameStr = liveTickerResult.getAreaName();
        // An area name containing that text gets a suffix, so "X South Africa" becomes "X South
        // Africa (Roll-up)". Empty or null names are shown unchanged.
        if (StringUtils.isNotEmpty(areaNameStr) && areaNameStr.contains("South Africa")) {
            areaNameStr = String.format("%s (%s)", areaNameStr, "Roll-up");
        }
        areaName.setText(areaNameStr);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                App.log().debug(TAG, String.format("LiveTicker item selected >> %s ", liveTickerResult.toString()));
                if (liveTickerClick != null) {
                    liveTickerClick.onLiveTickerClick();
                }
                Context context = getContext();
                if (context == null)
                    return;
                // The intent carries the serialized result under BUNDLE_LIVETICKER.
                // FLAG_ACTIVITY_NEW_TASK lets it start from a view context that may not be an
                // Activity.
                if (DeepLinkRoute.isPackageInstalled(ELECTIONS_PACKAGE, context)) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(ELECTIONS_DEEPLINK_FILTER));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(BUNDLE_LIVETICKER, App.serialize(liveTickerResult));
                    getContext().startActivity(intent);
                } else {
                    DeepLinkRoute.openStore(ELECTIONS_PACKAGE, context);
                }
            }
        });
        try {
            // On a parse failure lastUpdatedDate keeps its previous value, which is null on first
            // setup; the last-updated text is set only when a date is present.
            lastUpdatedDate = DateFormatting.serverDateFormat.parse(liveTickerResult.getLastUpdated());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Hides the loading indicator and makes every result view visible before the party check
        // below, so these calls run even when no results are shown.
        loading.setVisibility(View.GONE);
        winingPartyLine.setVisibility(View.VISIBLE);
        oppositionPartyLine.setVisibility(View.VISIBLE);
        otherPartiesLine.setVisibility(View.VISIBLE);
        otherPartiesLine.setVisibility(View.VISIBLE);
        winingPartyPerc.setVisibility(View.VISIBLE);
        oppositionPartyPerc.setVisibility(View.VISIBLE);
        oppositionPartyVotes.setVisibility(View.VISIBLE);
        winingPartyVotes.setVisibility(View.VISIBLE);
        oppositionPartyLogo.setVisibility(View.VISIBLE);
        winningPartyLogo.setVisibility(View.VISIBLE);
        lineSpacer1.setVisibility(View.VISIBLE);
        lineSpacer2.setVisibility(View.VISIBLE);

        PartyResultBase winningParty = liveTickerResult.getWinningParty();
        PartyResultBase otherParty = liveTickerResult.getOtherParty();
        // If either party is missing, the no-data message is shown and the method returns before
        // any text, colour, weight, logo or last-updated value is set.
        if (winningParty == null || otherParty == null) {
            tickerNoResults.setVisibility(View.VISIBLE);
            return;
        }

        final int winningPartyColor = StatsUtils.getPartyColor(winningParty);
        final int otherPartyColor = StatsUtils.getPartyColor(otherParty);

        // The last-updated text is filled only when the date parsed successfully.
        if (lastUpdatedDate != null) {
            lastUpdated.setText(String.format(getResources().getString(R.string.live_ticker_last_updated), df.format(lastUpdatedDate)));
        }

        winingPartyPerc.setText(String.format(getResources().getString(R.string.percentage_votes),
                StatsUtils.formatPercOneDecimal(winningParty.getPercOfVotes())));
        winingPartyVotes.setText(String.format(getResources().getString(R.string.party_votes),
                StatsUtils.format(winningParty.getVotes())));
        winingPartyLine.setBackgroundColor(winningPartyColor);
        setLine(winingPartyLine, winningParty.getPercOfVotes());
        setPartyLogo(winningParty, winningPartyLogo);

        oppositionPartyPerc.setText(String.format(getResources().getString(R.string.percentage_votes),
                StatsUtils.formatPercOneDecimal(otherParty.getPercOfVotes())));
        oppositionPartyVotes.setText(String.format(getResources().getString(R.string.party_votes),
                StatsUtils.format(otherParty.getVotes())));
        oppositionPartyLine.setBackgroundColor(otherPartyColor);
        setLine(oppositionPartyLine, otherParty.getPercOfVotes() );
        setPartyLogo(otherParty, oppositionPartyLogo);

        // The third line takes whatever share the two parties leave. For example, 45.2 and 30.1
        // give 24.7, which setLine turns into a weight of 0.247.
        setLine(otherPartiesLine, 100 - otherParty.getPercOfVotes() - winningParty.getPercOfVotes() );
        tickerNoResults.setVisibility(View.GONE);
    }

    private final String ELECTIONS_PACKAGE = "za.co.elections24";
    private final String ELECTIONS_DEEPLINK_FILTER = "map://za.co.elections24";
    private final String BUNDLE_LIVETICKER = "bundle_liveticker";

    /**
     * Converts a percentage to a layout weight, so 45.2 becomes 0.452. The cast requires the
     * line's parent to be a LinearLayout. Setting the params again makes the new weight take
     * effect in the next layout.
     */
    private void setLine(TextView line, Double pctOfVote){
        LayoutParams params = (LayoutParams) line.getLayoutParams();
        params.weight = (float) (pctOfVote / 100);
        line.setLayoutParams(line.getLayoutParams());
    }

    private void setPartyLogo(PartyResultBase party, ImageView view){
        // Normalizes the display abbreviation to the nativeLogos key form, so "Ab C" becomes
        // "abc".
        String pName = party.getPartyDisplayAbbreviation().toLowerCase().replace(" ", "");
        if (nativeLogos.containsKey(pName)) {
            view.setImageResource(nativeLogos.get(pName));
        } else {
            new ViewBinder(view).image(StatsUtils.getPartyIcon(party));
        }
    }

    /**
     * Any running timer is stopped first, so repeated start calls never leave two timers posting
     * refreshes. The timer thread is not a daemon.
     */
    public void start() {
        App.log().debug(this, "start");
        if (timer != null) {
            stop();
        }
        timer = new Timer("liveresultbar", false);
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                App.log().debug(LiveResultsBar.class, "refersh");
                // TimerTask runs on the timer's own thread, so post hands load() to the UI thread,
                // where views may be touched.
                post(new Runnable() {
                    @Override
                    public void run() {
                        load();
                    }
                });
            }
        }, INTERVAL, INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling here stops the timer from posting to a view that is no longer in a window.
        stop();
    }

    /**
     * Safe to call repeatedly. The field is cleared because a cancelled Timer cannot schedule
     * again, so the next start must create a new one.
     */
    public void stop() {
        App.log().debug(this, "stop");
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }

    /**
     * Ties the refresh timer to the owner's lifecycle: it runs while the bar is on screen and
     * resumed, and is stopped when hidden or paused.
     */
    SimpleLifecycle lifecycleListener = new SimpleLifecycle() {
        @Override
        public void onVisibilityChanged(UiLifecycleController owner, boolean onScreen) {
            super.onVisibilityChanged(owner, onScreen);
            if (onScreen) {
                start();
            } else {
                stop();
            }
        }

        @Override
        public void onPause(UiLifecycleController owner) {
            super.onPause(owner);
            stop();
        }

        @Override
        public void onResume(UiLifecycleController owner) {
            super.onResume(owner);
            start();
        }
    };

    private UiLifecycleController owner;

}
