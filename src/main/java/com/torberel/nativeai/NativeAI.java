/*
 * Times how long URLs are displayed and read, turns the spans that qualify into event maps, and
 * sends them to a loader in batches once settings for the API key have loaded and the device is
 * online. Setting an API key starts a settings request. Its response moves the state from
 * INITIALIZING to INITIALIZED or ERROR, and its do-not-track flag decides whether queued events
 * are dropped or sending begins. Delivery, settings handling, lifecycle and connectivity reactions
 * are posted onto a single-thread scheduled executor, which orders the work on the shared event
 * list, state and restore timer. Events beyond 100 in memory, or still queued when the app is
 * paused, go to file storage and are later drained in batches of 20 every 3 seconds.
 */
package com.torberel.nativeai;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class NativeAI {
    private static final String TAG = "nativeai";

    /**
     * Process-wide singleton created lazily by getInstance; it stays null until some call passes a
     * non-null context.
     */
    private static NativeAI instance;

    /**
     * Appended to a URL's text to key its pending display start time in pendingEvents;
     * READ_POSTFIX does the same for reads, so a display and a read of one URL can be timed at the
     * same moment.
     */
    private static final String IMPRESSION_POSTFIX = "_nativeai_impression_event";
    private static final String READ_POSTFIX = "_nativeai_read_event";

    private static final long STORAGE_MAX_SIZE_DEBUG = 50 * 1024;
    /**
     * Cap checked by canStoreEvents: once the storage reports 1,048,576 bytes or more,
     * tryStoreEvents discards in-memory events instead of writing them.
     */
    private static final long STORAGE_MAX_SIZE_RELEASE = 1 * 1024 * 1024;

    /**
     * The connectivity state is refreshed before anything reads it, and the executor is built
     * before the connectivity listener and lifecycle callbacks are registered, because both post
     * work onto it.
     */
    NativeAI(Context context) {
        this.context = context;

        ConnectivityManager.getInstance().updateConnectivityState(context);

        executorService = createExecutor();
        settings = new Settings(context);
        storage = new FileStorage(context);
        loader = new Loader(context, this);
        userAgent = generateUserAgent(context);

        ConnectivityManager.getInstance().addListener(getConnectivityListener());
        registerConnectivityReceiver();
        registerLifecycleCallbacks(context);
        logCreation();
    }

    /**
     * Creation is double-checked under the class lock, and the application context is kept rather
     * than the caller's. With a null context and no instance yet, this returns null.
     */
    public static NativeAI getInstance(Context context) {
        if (instance == null && context != null) {
            synchronized (NativeAI.class) {
                if (instance == null) {
                    instance = new NativeAI(context.getApplicationContext());
                }
                return instance;
            }
        }
        return instance;
    }

    private void logCreation() {
        Log.d(TAG, "NativeAI v0.1");
    }

    private void registerLifecycleCallbacks(Context context) {
        // Callbacks are registered only when the context is an Application, as the application
        // context from getInstance normally is; without them onPause and onResume are never
        // triggered.
        if (context instanceof Application && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ((Application) context).registerActivityLifecycleCallbacks(getLifecycleCallbacks());
        }
    }

    private ScheduledExecutorService createExecutor() {
        // A single worker thread means tasks posted or scheduled here never run at the same time
        // as each other.
        return Executors.newScheduledThreadPool(1);
    }

    private void registerConnectivityReceiver() {
        context.registerReceiver(new ConnectivityReceiver(), new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    public void startDisplay(URL url) {
        // Records the start time; a second call for the same URL before endDisplay replaces it, so
        // the later start wins.
        pendingEvents.put(getImpressionEventKey(url), System.currentTimeMillis());
    }

    public void endDisplay(URL url) {
        // Removing the entry means an endDisplay without a matching startDisplay, or a repeated
        // one, does nothing.
        Long startTime = pendingEvents.remove(getImpressionEventKey(url));
        if (startTime != null) {
            postImpressionIfNeeded(url, getDuration(startTime));
        }
    }

    private String getImpressionEventKey(URL url) {
        // Built from the URL's string form, so two URL objects with the same text share one
        // pending entry.
        return url + IMPRESSION_POSTFIX;
    }

    private Map<String, String> buildImpressionEvent(URL url) {
        return new ImpressionEventBuilder()
                .setApiKey(getApiKey())
                .setLocation(url)
                .build();
    }

    /**
     * Runs on the caller's thread; only delivery of the built event is handed to the executor
     * through postTrackedEvent.
     */
    private void postImpressionIfNeeded(URL url, long duration) {
        if (shouldTrackImpression(url, duration)) {
            sentImpressions.add(url.toString());
            postTrackedEvent(buildImpressionEvent(url));
            logImpressionTracking(url, duration);
        }
    }

    protected boolean shouldTrackImpression(URL url, long duration) {
        // A URL is tracked at most once until sentImpressions is cleared on pause or on an API key
        // change, and only for a display longer than 300 ms: a start at 1000 and an end at 1250
        // give 250 and are skipped, while an end at 1400 gives 400 and is sent.
        return !sentImpressions.contains(url.toString()) && duration > 300;
    }

    private void logImpressionTracking(URL url, long duration) {
        if (isTestMode()) {
            Log.d(TAG, "Display is tracked with url: " + url.toString() + "; duration: " + duration + "ms;");
        }
    }

    public void startRead(URL url) {
        pendingEvents.put(getReadEventKey(url), System.currentTimeMillis());
    }

    public void endRead(URL url, float percent) {
        Long startTime = pendingEvents.remove(getReadEventKey(url));
        if (startTime != null) {
            postReadIfNeeded(url, getDuration(startTime), percent);
        }
    }

    private String getReadEventKey(URL url) {
        return url + READ_POSTFIX;
    }

    /**
     * Duration is converted from milliseconds to seconds, so 2500 ms becomes 2.5; the builder
     * throws IllegalArgumentException for a percent outside 0 to 1, and that reaches the caller of
     * endRead.
     */
    private Map<String, String> buildReadEvent(URL url, long duration, float percent) {
        return new ReadEventBuilder()
                .setApiKey(getApiKey())
                .setLocation(url)
                .setDuration(duration / 1000f)
                .setPercent(percent)
                .build();
    }

    private void postReadIfNeeded(URL url, long duration, float percent) {
        if (shouldTrackRead(duration)) {
            postTrackedEvent(buildReadEvent(url, duration, percent));
            logReadTracking(url, duration, percent);
        }
    }

    /**
     * A read counts only when it lasted more than one second, so exactly 1000 ms is dropped.
     * Unlike displays, repeated reads of one URL are all sent.
     */
    protected boolean shouldTrackRead(long duration) {
        return duration > 1000;
    }

    private void logReadTracking(URL url, long duration, float percent) {
        if (isTestMode()) {
            Log.d(TAG, "Read is tracked with url: " + url.toString() + "; duration: " + duration + "ms; percent: " + percent);
        }
    }

    protected long getDuration(long startTime) {
        // Milliseconds since startTime by the wall clock; the 300 and 1000 thresholds are compared
        // against this value.
        return System.currentTimeMillis() - startTime;
    }

    /**
     * Hands the event to the executor so the shared event list is changed on that thread.
     */
    void postTrackedEvent(final Map<String, String> event) {
        postOnExecutor(new Runnable() {
            @Override
            public void run() {
                onEventTracked(event);
            }
        });
    }

    protected void onEventTracked(Map<String, String> event) {
        if (canTrackEvents()) {
            handleTrackedEvent(event);
        }
    }

    protected boolean canTrackEvents() {
        // Until initialization finishes, events are accepted and queued whatever the do-not-track
        // flag says; once INITIALIZED, they are dropped if the server asked for do-not-track, and
        // onInitialized has already cleared the ones queued earlier.
        return getState() != State.INITIALIZED || !doNotTrack;
    }

    protected void handleTrackedEvent(Map<String, String> event) {
        addTrackedEvent(event);
    }

    protected void sendEvents(final List<Map<String, String>> events) {
        // The loader's callback is posted back to the executor so failure handling touches the
        // event list on the same thread as the rest of the event work.
        loader.sendEvents(events, new Loader.EventLoadCompletion() {
            @Override
            public void completed(final Exception error) {
                postOnExecutor(new Runnable() {
                    @Override
                    public void run() {
                        onSendEventsCompleted(events, error);
                    }
                });
            }
        });
    }

    protected void onSendEventsCompleted(List<Map<String, String>> events, Exception error) {
        // Success needs no bookkeeping because the batch was taken out of the in-memory list
        // before it was sent.
        if (error != null) {
            onSendError(events, error);
        }
    }

    protected void onSendError(List<Map<String, String>> events, Exception error) {
        logOnSendError(error);
        // The failed batch goes back into memory to be retried by a later send, and it may be
        // written to storage if this pushes the list past 100.
        getTrackedEvents().addAll(events);
        onTrackedEventsIncreased();
    }

    private void logOnSendError(Exception error) {
    }

    private void logError(String message, Exception error) {
        Log.e(TAG, message + ": " + error.toString());
    }

    /**
     * Queues the event, may spill the queue to storage, retries settings if a previous load
     * failed, then tries to send everything queued, this event included.
     */
    protected void addTrackedEvent(Map<String, String> event) {
        getTrackedEvents().add(event);
        onTrackedEventsIncreased();
        reloadSettingsIfNeeded();
        sendTrackedEventsIfNeeded();
    }

    protected void onTrackedEventsIncreased() {
        // With more than 100 queued (for example on the 101st event), the list is moved to storage
        // and a restore loop is started to drain it whenever sending is possible.
        if (getTrackedEvents().size() > 100) {
            tryStoreEvents();
            scheduleRestoreEventsIfNeeded();
        }
    }

    protected void tryStoreEvents() {
        // When storage has reached its cap, the in-memory events are discarded instead of being
        // left to grow.
        if (canStoreEvents()) {
            if (getTrackedEvents().size() > 0) {
                storeTrackedEvents();
            }
        } else {
            clearTrackedEvents();
        }
    }

    protected boolean canStoreEvents() {
        return storage.size() < STORAGE_MAX_SIZE_RELEASE;
    }

    protected void storeTrackedEvents() {
        // extractTrackedEvents empties the in-memory list, so until they are stored these events
        // exist only in this local list.
        List<Map<String, String>> events = extractTrackedEvents();
        int saved = storeEvents(events);
        // If storage reports fewer saved than it was given, the whole file storage is deleted,
        // taking earlier stored events with it, and this batch is written once more.
        if (saved != events.size()) {
            deleteStorage();
            storeEvents(events);
        }
    }

    protected int storeEvents(List<Map<String, String>> events) {
        logStoreEvents(events);
        return storage.store(events);
    }

    private void logStoreEvents(List<Map<String, String>> events) {
    }

    protected void deleteStorage() {
        logDeleteStorage();
        storage.delete();
    }

    private void logDeleteStorage() {
    }

    protected void scheduleRestoreEventsIfNeeded() {
        // The restoreFuture check stops a second loop from starting, and nothing is scheduled
        // while offline or not INITIALIZED.
        if (restoreFuture == null && canSendEvents()) {
            scheduleRestoreEvents(0);
        }
    }

    protected void scheduleRestoreEvents(int delay) {
        // Each run first clears restoreFuture so the reschedule can set a fresh one, then restores
        // a batch. It repeats every 3000 ms while batches keep coming, and stops on an empty batch
        // or when sending is no longer possible.
        restoreFuture = postDelayedOnExecutor(new Runnable() {
            @Override
            public void run() {
                restoreFuture = null;
                if (canSendEvents()) {
                    if (restoreEvents()) {
                        scheduleRestoreEvents(3000);
                    }
                }
            }
        }, delay);
    }

    private void cancelRestoreEvents() {
        if (restoreFuture != null) {
            // A run that has already started is not interrupted.
            restoreFuture.cancel(false);
            restoreFuture = null;
        }
    }

    protected boolean restoreEvents() {
        // Takes at most 20 stored events per call; a non-empty batch is sent and tells the caller
        // to schedule another round.
        List<Map<String, String>> events = restoreEventsFromStorage(20);
        boolean sending = events.size() > 0;
        if (sending) {
            sendEvents(events);
        }

        return sending;
    }

    protected List<Map<String, String>> restoreEventsFromStorage(int maxCount) {
        List<Map<String, String>> events = storage.restore(maxCount);
        logRestoreEvents(events);

        return events;
    }

    private void logRestoreEvents(List<Map<String, String>> events) {
    }

    protected void loadSettings(final String apiKey) {
        // Set before the request so that reloadSettingsIfNeeded, which reacts only to ERROR, does
        // not start a second load while this one is pending.
        state = State.INITIALIZING;
        loader.loadSettings(new Loader.SettingLoadCompletion() {
            public void completed(final SettingResponse response, final Exception error) {
                postOnExecutor(new Runnable() {
                    @Override
                    public void run() {
                        // The response is dropped if the API key changed while the request was in
                        // flight, because the newer key has its own load running.
                        if (apiKey.equals(getApiKey())) {
                            onSettingsCompleted(response, error);
                        }
                    }
                });
            }
        });
    }

    private void onSettingsCompleted(SettingResponse response, Exception error) {
        if (error != null) {
            onSettingsLoadError(error);
        } else {
            onSettingsLoaded(response);
        }
    }

    protected void onSettingsLoadError(Exception error) {
        logOnSettingLoadError(error);
        // ERROR makes reloadSettingsIfNeeded retry on the next tracked event, resume or
        // reconnection while online; meanwhile events keep queuing, because canTrackEvents accepts
        // them in every state except INITIALIZED.
        state = State.ERROR;
    }

    private void logOnSettingLoadError(Exception error) {
        if (isTestMode()) {
            logError("Initialization error", error);
        }
    }

    private ScheduledFuture postDelayedOnExecutor(Runnable runnable, long delay) {
        return executorService.schedule(runnable, delay, TimeUnit.MILLISECONDS);
    }

    private void onSettingsLoaded(SettingResponse response) {
        // The server-issued id replaces any locally generated installation id in the preferences.
        String id = response.getInstallationId();
        settings.setInstallationId(id);

        doNotTrack = response.isDoNotTrack();
        onInitialized();
    }

    private void onInitialized() {
        logOnInitialized();
        // The state changes before the branch so that canSendEvents, called from
        // startEventSending, sees INITIALIZED.
        state = State.INITIALIZED;

        if (doNotTrack) {
            // Do-not-track discards both the queued events and everything in storage.
            clearEvents();
        } else {
            startEventSending();
        }
    }

    private void logOnInitialized() {
        if (isTestMode()) {
            Log.d(TAG, "Initialized with apiKey: " + getApiKey());
        }
    }

    private void startEventSending() {
        sendTrackedEventsIfNeeded();
        scheduleRestoreEventsIfNeeded();
    }

    private boolean canSendEvents() {
        return getState() == State.INITIALIZED && isConnected();
    }

    /**
     * Sends every queued event as one batch; if the send fails, onSendError puts them back.
     */
    private void sendTrackedEventsIfNeeded() {
        if (canSendEvents()) {
            List<Map<String, String>> events = extractTrackedEvents();
            if (events.size() > 0) {
                sendEvents(events);
            }
        }
    }

    protected List<Map<String, String>> extractTrackedEvents() {
        List<Map<String, String>> trackedEvents = getTrackedEvents();
        // The copy is taken before clearing, so the returned list is independent of the shared
        // one, which keeps collecting new events.
        ArrayList<Map<String, String>> events = new ArrayList<Map<String, String>>(trackedEvents);
        trackedEvents.clear();
        return events;
    }

    protected void clearEvents() {
        clearTrackedEvents();
        deleteStorage();
    }

    protected void clearTrackedEvents() {
        getTrackedEvents().clear();
    }

    protected void onResume() {
        postOnExecutor(new Runnable() {
            @Override
            public void run() {
                handleOnResume();
            }
        });
    }

    private void handleOnResume() {
        if (isConnected()) {
            onReadySendData();
        }
    }

    protected void onPause() {
        postOnExecutor(new Runnable() {
            @Override
            public void run() {
                handleOnPause();
            }
        });
    }

    protected void handleOnPause() {
        // On leaving the app it closes the loader, stops draining storage, lets impressions count
        // again in the next session, and stores or drops whatever is still queued.
        disconnect();
        cancelRestoreEvents();
        clearSentImpressions();
        tryStoreEvents();
    }

    protected void disconnect() {
        loader.disconnect();
    }

    Application.ActivityLifecycleCallbacks getLifecycleCallbacks() {
        return new Application.ActivityLifecycleCallbacks() {

            // Starts true so the first resume at app start does not call onResume; only a resume
            // that follows a fired pause does.
            private boolean isResumed = true;
            // Posts pauseRunnable to the main thread, the thread that delivers these callbacks, so
            // isResumed is read and written there.
            private Handler handler = new Handler(Looper.getMainLooper());
            private Runnable pauseRunnable = new Runnable() {
                @Override
                public void run() {
                    isResumed = false;
                    NativeAI.this.onPause();
                }
            };

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // A resume within 500 ms of a pause cancels the pending pause, so moving between
                // activities never reaches onPause.
                handler.removeCallbacks(pauseRunnable);
                if (!isResumed) {
                    isResumed = true;
                    NativeAI.this.onResume();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Delay the pause so switching between activities doesn't count as leaving the app
                handler.removeCallbacks(pauseRunnable);
                handler.postDelayed(pauseRunnable, 500);
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        };
    }

    private ConnectivityManager.ConnectivityStateChangedListener getConnectivityListener() {
        return new ConnectivityManager.ConnectivityStateChangedListener() {
            @Override
            public void onConnectivityStateChanged(final boolean connected) {
                postOnExecutor(new Runnable() {
                    @Override
                    public void run() {
                        handleConnectivityChange(connected);
                    }
                });
            }
        };
    }

    private void handleConnectivityChange(boolean connected) {
        // Losing connectivity needs no action here, because each send attempt checks isConnected
        // first.
        if (connected) {
            onReadySendData();
        }
    }

    private void onReadySendData() {
        // Shared by resume and reconnection: it retries a failed settings load, flushes the queue
        // and starts draining storage; the last two do nothing until INITIALIZED.
        reloadSettingsIfNeeded();
        sendTrackedEventsIfNeeded();
        scheduleRestoreEventsIfNeeded();
    }

    private void reloadSettingsIfNeeded() {
        boolean reloadSettings = isConnected() && getState() == State.ERROR;
        if (reloadSettings) {
            loadSettings(getApiKey());
        }
    }

    protected boolean isConnected() {
        return ConnectivityManager.getInstance().isDeviceOnline();
    }

    public void setApiKey(String newApiKey) throws IllegalArgumentException {
        // Validation runs on the caller's thread and throws before any state changes, so an
        // invalid key leaves the previous key in effect.
        boolean valid = newApiKey != null && UUIDMatcher.match(newApiKey);
        if (!valid) {
            throw new IllegalArgumentException("Api key must be a valid guid");
        }

        String previous = getApiKey();
        // Setting the same key again does nothing, so settings are not reloaded.
        if (previous == null || !previous.equals(newApiKey)) {
            this.apiKey = newApiKey;
            onApiKeyChanged(newApiKey);
        }
    }

    protected void onApiKeyChanged(final String apiKey) {
        // Impressions already sent under the old key can be tracked again under the new one.
        clearSentImpressions();
        postOnExecutor(new Runnable() {
            @Override
            public void run() {
                loadSettings(apiKey);
            }
        });
    }

    protected void clearSentImpressions() {
        sentImpressions.clear();
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setTestMode(boolean testMode) {
        this.isTestMode = testMode;
    }

    public boolean isTestMode() {
        return isTestMode;
    }

    protected String getInstallationId() {
        return settings.getInstallationId();
    }

    protected String getUserAgent() {
        return userAgent;
    }

    private String generateUserAgent(Context context) {
        // The device group comes from the screen layout size, and the resolution is written long
        // side first, so a 1080 by 1920 window ends the agent with "1920x1080".
        String deviceGroup = UIUtils.getSystemScreenLayoutSizeParam() > 2 ? "tablet" : "mobile";
        Point size = UIUtils.getWindowRawSize(context);
        int longSide = Math.max(size.x, size.y);
        int shortSize = Math.min(size.x, size.y);
        return String.format("NativeAI/%s (%s; %s; Android %s; %s)",
                "0.1", deviceGroup, "native", Build.VERSION.RELEASE, longSide + "x" + shortSize);
    }

    /**
     * WAITING until an API key is set, INITIALIZING while its settings load, then INITIALIZED or
     * ERROR depending on the response.
     */
    protected enum State {
        WAITING,
        INITIALIZING,
        INITIALIZED,
        ERROR
    }

    protected State getState() {
        return state;
    }

    protected List<Map<String, String>> getTrackedEvents() {
        return trackedEvents;
    }

    Context getContext() {
        return context;
    }

    protected String getAdvertisementId() {
        return "";
    }

    protected String getApiVersion() {
        return "1.0";
    }

    protected void postOnExecutor(Runnable runnable) {
        executorService.submit(runnable);
    }

    private String apiKey;
    private boolean doNotTrack;
    private Context context;
    private String userAgent;
    private boolean isTestMode;
    private Settings settings;
    protected State state = State.WAITING;
    private Loader loader;
    private Storage storage;
    private ScheduledExecutorService executorService;
    /**
     * Start times keyed by URL text plus an event postfix; filled by startDisplay and startRead,
     * emptied by the matching end call.
     */
    private Map<String, Long> pendingEvents = new HashMap<String, Long>();
    /**
     * URL strings whose impression has already been posted in the current session.
     */
    private Set<String> sentImpressions = new HashSet<String>();
    /**
     * Events waiting to be sent, in arrival order; sending moves them out and failures put them
     * back.
     */
    private List<Map<String, String>> trackedEvents = new ArrayList<Map<String, String>>();
    /**
     * Non-null while a restore run is scheduled; cleared when that run starts or is cancelled.
     */
    private ScheduledFuture restoreFuture;
}
