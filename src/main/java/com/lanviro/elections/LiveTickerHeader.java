/*
 * Shows a header strip of live election result bars in a horizontal pager, one page per result,
 * and decides its own visibility from a content component. Construction builds three callbacks,
 * then init inflates the layout, wires the arrows and retry button, starts a repeating refresh
 * timer and requests the component. The component reply hides the header or shows it and fetches
 * live results, which come back to this class's own onResult and onError. A Handler-posted
 * runnable advances the pager every few seconds until a drag, an arrow tap or a bar click stops
 * it. Detaching cancels the timer and scrolling, and attaching again restarts both.
 */
package com.lanviro.elections;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.Callback;

import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.cms.Cms;
import com.miritix.services.Component;
import com.miritix.services.ComponentItem;
import com.miritix.services.LiveTickerResult;
import com.lanviro.ui.core.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the result callback itself so that fetchLiveTickerResults can pass this view straight
 * to the elections API.
 */
public class LiveTickerHeader extends FrameLayout implements app.Callback<ArrayList<LiveTickerResult>> {
    private static final String TAG = LiveTickerHeader.class.getSimpleName();

    private ImageView arrowLeft;
    private ImageView arrowRight;
    private Button retryButton;
    private View tickerContainer;
    private ViewPageAdapter adapter;
    private LiveTickerPager tickerCityPager;
    private RelativeLayout loadingCt;
    private RelativeLayout retryCt;
    private TextView viewResults;
    /**
     * Last page the pager reported as selected, kept so that rebuilding the adapter after a
     * refresh can return to the same page if it still exists.
     */
    private int liveTickerPosition;

    private Timer tickerTimer;
    /**
     * Set on detach and cleared on attach; while true, showTickerCity will not start auto-scroll
     * and onAttachedToWindow knows it must reschedule the timer.
     */
    private boolean tickerTimerPaused;

    /**
     * Static, so one flag is shared by every instance of this view; it stops showTickerCity from
     * posting a second copy of the scroll runnable while one is already queued.
     */
    private static boolean isAnimating = false;
    /**
     * Checked at the start of each scroll run; when true the runnable returns without reposting
     * itself, which ends the loop.
     */
    private boolean cancelAutomaticScroll;
    /**
     * Bound to the looper of the thread that constructs the view, so the scroll runnable and its
     * pager calls run on that thread.
     */
    private Handler handler = new Handler();
    private Timer timer;

    public static final String COMPONENT_ID = "2d06fe73-8d61-4b43-820c-33f604b12745";
    /**
     * Milliseconds, used as both the first delay and the period of the refresh timer, so the first
     * timed refresh comes 30 s after scheduling and then every 30 s.
     */
    private final int INTERVAL = 30000;
    private Callback<Component> componentCb;
    private LiveTickerClick liveTickerClickCb;
    private Runnable scrollTickerCityRunnable;

    public interface LiveTickerClick {
        void onLiveTickerClick();
    }

    public LiveTickerHeader(Context context) {
        super(context);
        // A null component changes nothing; missing or empty items hide the header; an item named
        // "LiveUpdateBar" anywhere in the list starts a results fetch and shows the header;
        // otherwise the refresh timer is cancelled and the header hidden.
        componentCb = new Callback<Component>() {
            @Override
            public void onResult(Component result) {
                if (result == null)
                    return;
                ArrayList<ComponentItem> items = result.getItems();
                if (items == null || items.size() == 0) {
                    showLiveTickerHeader(false);
                } else {
                    boolean isVisible = false;
                    for (ComponentItem item : items) {
                        if (item.getName().equals("LiveUpdateBar"))
                            isVisible = true;
                    }
                    if (isVisible) {
                        fetchLiveTickerResults();
                        showLiveTickerHeader(true);
                    } else {
                        // Once cancelled, the refresh timer is scheduled again only when the
                        // view is detached and attached again.
                        tickerTimer.cancel();
                        showLiveTickerHeader(false);
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                showLiveTickerHeader(false);
            }
        };

        // Handed to every result bar so that a click on a bar stops automatic scrolling.
        liveTickerClickCb = new LiveTickerClick() {
            @Override
            public void onLiveTickerClick() {
                stopTickerAnimation();
            }
        };

        // Self-reposting loop: each run schedules the next one before doing any work, so it keeps
        // ticking while the adapter is still empty and picks up pages once results arrive.
        scrollTickerCityRunnable = new Runnable() {
            @Override
            public void run() {
                if (cancelAutomaticScroll) {
                    App.log().debug(TAG, "Scroller - Runnable stopped by flag.");
                    return;
                }

                //advance to the next city every 3 seconds
                handler.postDelayed(scrollTickerCityRunnable, 3000);
                // The repost above comes first on purpose; returning here only skips this tick,
                // not the loop.
                if (adapter == null || adapter.getCount() == 0) {
                    return;
                }
                // Index of the last page; with 4 pages it is 3, so a pager on page 3 wraps to 0
                // and any other page moves forward by one. With a single page it is 0 and nothing
                // moves.
                int pages = adapter.getCount() - 1;
                if (tickerCityPager != null && adapter != null && pages > 0) {
                    if (tickerCityPager.getCurrentItem() == pages) {
                        tickerCityPager.setCurrentItem(0);
                    } else {
                        tickerCityPager.setCurrentItem(tickerCityPager.getCurrentItem() + 1);
                    }
                }
            }
        };

        // Must come after the callbacks are assigned, because init calls fetchComponent, which
        // passes componentCb to the service.
        init();
    }

    /**
     * Builds the same three callbacks as the context-only constructor and then runs init; all four
     * constructors carry their own copy, so a change to one must be made in each.
     */
    public LiveTickerHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        componentCb = new Callback<Component>() {
            @Override
            public void onResult(Component result) {
                if (result == null)
                    return;
                ArrayList<ComponentItem> items = result.getItems();
                if (items == null || items.size() == 0) {
                    showLiveTickerHeader(false);
                } else {
                    boolean isVisible = false;
                    for (ComponentItem item : items) {
                        if (item.getName().equals("LiveUpdateBar"))
                            isVisible = true;
                    }
                    if (isVisible) {
                        fetchLiveTickerResults();
                        showLiveTickerHeader(true);
                    } else {
                        tickerTimer.cancel();
                        showLiveTickerHeader(false);
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                showLiveTickerHeader(false);
            }
        };

        liveTickerClickCb = new LiveTickerClick() {
            @Override
            public void onLiveTickerClick() {
                stopTickerAnimation();
            }
        };

        scrollTickerCityRunnable = new Runnable() {
            @Override
            public void run() {
                if (cancelAutomaticScroll) {
                    App.log().debug(TAG, "Scroller - Runnable stopped by flag.");
                    return;
                }

                //advance to the next city every 3 seconds
                handler.postDelayed(scrollTickerCityRunnable, 3000);
                if (adapter == null || adapter.getCount() == 0) {
                    return;
                }
                int pages = adapter.getCount() - 1;
                if (tickerCityPager != null && adapter != null && pages > 0) {
                    if (tickerCityPager.getCurrentItem() == pages) {
                        tickerCityPager.setCurrentItem(0);
                    } else {
                        tickerCityPager.setCurrentItem(tickerCityPager.getCurrentItem() + 1);
                    }
                }
            }
        };

        init();
    }

    /**
     * Same callback setup and init as the other constructors, for inflation with a default style
     * attribute.
     */
    public LiveTickerHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        componentCb = new Callback<Component>() {
            @Override
            public void onResult(Component result) {
                if (result == null)
                    return;
                ArrayList<ComponentItem> items = result.getItems();
                if (items == null || items.size() == 0) {
                    showLiveTickerHeader(false);
                } else {
                    boolean isVisible = false;
                    for (ComponentItem item : items) {
                        if (item.getName().equals("LiveUpdateBar"))
                            isVisible = true;
                    }
                    if (isVisible) {
                        fetchLiveTickerResults();
                        showLiveTickerHeader(true);
                    } else {
                        tickerTimer.cancel();
                        showLiveTickerHeader(false);
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                showLiveTickerHeader(false);
            }
        };

        liveTickerClickCb = new LiveTickerClick() {
            @Override
            public void onLiveTickerClick() {
                stopTickerAnimation();
            }
        };

        scrollTickerCityRunnable = new Runnable() {
            @Override
            public void run() {
                if (cancelAutomaticScroll) {
                    App.log().debug(TAG, "Scroller - Runnable stopped by flag.");
                    return;
                }

                //advance to the next city every 3 seconds
                handler.postDelayed(scrollTickerCityRunnable, 3000);
                if (adapter == null || adapter.getCount() == 0) {
                    return;
                }
                int pages = adapter.getCount() - 1;
                if (tickerCityPager != null && adapter != null && pages > 0) {
                    if (tickerCityPager.getCurrentItem() == pages) {
                        tickerCityPager.setCurrentItem(0);
                    } else {
                        tickerCityPager.setCurrentItem(tickerCityPager.getCurrentItem() + 1);
                    }
                }
            }
        };

        init();
    }

    /**
     * Same callback setup and init as the other constructors; the four-argument FrameLayout
     * constructor exists only from Lollipop on.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LiveTickerHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        componentCb = new Callback<Component>() {
            @Override
            public void onResult(Component result) {
                if (result == null)
                    return;
                ArrayList<ComponentItem> items = result.getItems();
                if (items == null || items.size() == 0) {
                    showLiveTickerHeader(false);
                } else {
                    boolean isVisible = false;
                    for (ComponentItem item : items) {
                        if (item.getName().equals("LiveUpdateBar"))
                            isVisible = true;
                    }
                    if (isVisible) {
                        fetchLiveTickerResults();
                        showLiveTickerHeader(true);
                    } else {
                        tickerTimer.cancel();
                        showLiveTickerHeader(false);
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                showLiveTickerHeader(false);
            }
        };

        liveTickerClickCb = new LiveTickerClick() {
            @Override
            public void onLiveTickerClick() {
                stopTickerAnimation();
            }
        };

        scrollTickerCityRunnable = new Runnable() {
            @Override
            public void run() {
                if (cancelAutomaticScroll) {
                    App.log().debug(TAG, "Scroller - Runnable stopped by flag.");
                    return;
                }

                //advance to the next city every 3 seconds
                handler.postDelayed(scrollTickerCityRunnable, 3000);
                if (adapter == null || adapter.getCount() == 0) {
                    return;
                }
                int pages = adapter.getCount() - 1;
                if (tickerCityPager != null && adapter != null && pages > 0) {
                    if (tickerCityPager.getCurrentItem() == pages) {
                        tickerCityPager.setCurrentItem(0);
                    } else {
                        tickerCityPager.setCurrentItem(tickerCityPager.getCurrentItem() + 1);
                    }
                }
            }
        };

        init();
    }

    /**
     * Sets up views and listeners, then starts the refresh timer and the first component request;
     * it runs once per constructor.
     */
    public void init() {
        //setup adapter
        adapter = new ViewPageAdapter();

        // Inflated against this view for layout parameters but not attached, so the explicit
        // addView below is the only attach.
        tickerContainer = LayoutInflater.
                from(getContext()).
                inflate(R.layout.elections_live_ticker, this, false);
        addView(tickerContainer);

        tickerCityPager = (LiveTickerPager) tickerContainer.findViewById(R.id.ticker_city_view_pager);
        arrowLeft = (ImageView) tickerContainer.findViewById(R.id.arrow_left);
        arrowRight = (ImageView) tickerContainer.findViewById(R.id.arrow_right);
        loadingCt = (RelativeLayout) tickerContainer.findViewById(R.id.loading_container);
        retryCt = (RelativeLayout) tickerContainer.findViewById(R.id.retry_container);
        retryButton = (Button) tickerContainer.findViewById(R.id.retry_button);
        tickerCityPager.setAdapter(adapter);

        tickerCityPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                // Recorded on every page change, whether by the user, the arrows or the scroll
                // runnable.
                liveTickerPosition = position;
                App.log().debug(TAG, "Position is " + liveTickerPosition);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 1 is ViewPager.SCROLL_STATE_DRAGGING; a drag only stops scrolling while it
                // is running, so dragging an idle pager does nothing.
                if(state == 1 && isAnimating) {
                    App.log().debug(TAG, "User is dragging LiveTicker, therefore stop the animation!");
                    stopTickerAnimation();
                }
            }
        });

        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries only the results request; the component check is left to the timer.
                fetchLiveTickerResults();
            }
        });

        // Steps back one page and wraps from page 0 to the last page, then stops auto-scroll so
        // the user's choice stays on screen.
        arrowLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tickerCityPager != null && adapter != null) {
                    if (tickerCityPager.getCurrentItem() != 0) {
                        tickerCityPager.setCurrentItem(tickerCityPager.getCurrentItem() - 1);
                    } else {
                        tickerCityPager.setCurrentItem(adapter.getCount() - 1);
                    }

                    stopTickerAnimation();
                }
            }
        });

        // Mirror of the left arrow: with 3 pages, page 2 wraps to 0 and pages 0 and 1 move
        // forward; auto-scroll is then stopped.
        arrowRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tickerCityPager != null && adapter != null) {
                    if (adapter.getCount() - 1 > tickerCityPager.getCurrentItem()) {
                        tickerCityPager.setCurrentItem(tickerCityPager.getCurrentItem() + 1);
                    } else {
                        tickerCityPager.setCurrentItem(0);
                    }

                    stopTickerAnimation();
                }
            }
        });

        //periodically refresh the component to check whether the ticker should still be shown
        scheduleTickerTimer();

        // Requests the component now so visibility is settled without waiting for the first timer
        // interval.
        fetchComponent();
    }

    /**
     * A new Timer is made on each call because a cancelled Timer cannot be scheduled again; the
     * false flag makes its thread non-daemon.
     */
    private void scheduleTickerTimer() {
        tickerTimer = new Timer("home_screen_ticker_timer", false);
        tickerTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // This task runs on the Timer's own thread, so fetchComponent is handed to
                // Ui.runOnUiThread rather than called here.
                App.log().debug(LiveTickerHeader.class, "Refreshing home ticker data");

                Ui.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fetchComponent();
                    }

                });
            }
        }, INTERVAL, INTERVAL);
    }

    /**
     * Public so callers can force a visibility check; the reply always goes to componentCb.
     */
    public void fetchComponent() {
        Cms.instance().componentService().getComponent(COMPONENT_ID,
                                                       componentCb,
                                                       false,
                                                       false);
    }

    /**
     * Issues the request, then shows only the loading panel until onResult or onError swaps it
     * out.
     */
    private void fetchLiveTickerResults() {
        ElectionsApi.instance().getLiveTickerResults(this);

        showLoading(true);
        showRetry(false);
        showTickerCity(false);
    }

    @Override
    public void onResult(ArrayList<LiveTickerResult> result) {
        // Logs the result before use, so the result list must not be null here.
        App.log().debug(TAG, result.toString());
        // Rebuilds the pages first so the pager is filled before it is made visible below.
        createLiveBarItems(result);

        showLoading(false);
        showRetry(false);
        showTickerCity(true);
    }

    @Override
    public void onError(Throwable e) {
        App.log().debug(TAG, e.toString());
        showLoading(false);
        showTickerCity(false);
        showRetry(true);
    }

    private void createLiveBarItems(ArrayList<LiveTickerResult> result) {
        // A fresh adapter replaces the old one instead of clearing it, and the pager is pointed at
        // it after all bars are added.
        adapter = new ViewPageAdapter();
        for (LiveTickerResult r : result) {
            LiveResultsBar bar = new LiveResultsBar(getContext(), r, liveTickerClickCb);
            adapter.addView(bar);
        }
        //set the adapter
        tickerCityPager.setAdapter(adapter);

        // Restores the previous page only if it still exists; if the old position was 4 and only 3
        // results arrive, the pager stays on page 0.
        if(liveTickerPosition <= (adapter.getCount() - 1)) {
            tickerCityPager.setCurrentItem(liveTickerPosition);
        }
    }

    private void showRetry(boolean show) {
        retryCt.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showLoading(boolean show) {
        loadingCt.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Toggles the arrows and pager together and also starts auto-scroll, even when hiding them.
     */
    private void showTickerCity(boolean show) {
        arrowLeft.setVisibility(show ? View.VISIBLE : View.GONE);
        arrowRight.setVisibility(show ? View.VISIBLE : View.GONE);
        tickerCityPager.setVisibility(show ? View.VISIBLE : View.GONE);

        //start the Runnable callback on our tickerCity, unless a late reply reaches a detached view
        if (!isAnimating && !tickerTimerPaused) {
            isAnimating = true;
            handler.postDelayed(scrollTickerCityRunnable, 3000);
        }
    }

    /**
     * Public so the click callback and other callers can stop scrolling; called on drag, arrow
     * tap, bar click and detach.
     */
    public void stopTickerAnimation() {
        App.log().debug(TAG, "Scroller - cancel set to true and removing runnable callback");

        if (handler != null && scrollTickerCityRunnable != null) {
            // Drops any pending scroll post and clears isAnimating, so the next showTickerCity can
            // start the loop again.
            handler.removeCallbacks(scrollTickerCityRunnable);
            cancelAutomaticScroll = false;
            isAnimating = false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Acts only after a detach; on the first attach init has already scheduled the timer and
        // requested the component.
        if (tickerTimerPaused) {
            tickerTimerPaused = false;
            scheduleTickerTimer();
            fetchComponent();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The timer is cancelled and the paused flag set before scrolling stops, so a results
        // reply arriving after detach cannot restart auto-scroll.
        tickerTimer.cancel();
        tickerTimerPaused = true;
        stopTickerAnimation();
        super.onDetachedFromWindow();
    }

    /**
     * Hides or shows this whole header view, not just the pager inside it.
     */
    private void showLiveTickerHeader(boolean show) {
        setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
