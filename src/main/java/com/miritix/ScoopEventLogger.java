/*
 * Collects app events in a process-wide in-memory queue and posts them in batches to a REST
 * endpoint on a background thread. When the plugin's lifecycle is created, it reads the device's
 * Android ID as the user id. It then takes the app's configured endpoint settings, or keeps the
 * built-in default, and subscribes to article-view events. Each enqueue builds an Event, appends
 * it under queueLock and calls startPoller, which uses pollerRunning so that only one Poller is
 * submitted to ThreadPoolManager while the flag is set. The Poller sleeps, drains up to BATCH_SIZE
 * events and sends them through a freshly built Retrofit client; a failed batch goes back to the
 * head of the queue, and the Poller exits once it finds the queue empty.
 */
package com.miritix;

import android.provider.Settings;

import app.EventBus;
import app.lifecycle.SimpleLifecycle;
import app.lifecycle.UiLifecycle;
import app.lifecycle.UiLifecycleController;

import com.miritix.app.App;
import com.miritix.app.SimplePlugin;
import com.miritix.cache.AppDatabase;
import com.miritix.cms.Cms;
import com.miritix.cms.CmsEvents;
import com.miritix.services.Article;
import com.lanviro.ui.core.News24App;
import com.reactiveandroid.Model;
import com.reactiveandroid.annotation.Column;
import com.reactiveandroid.annotation.PrimaryKey;
import com.reactiveandroid.annotation.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

public class ScoopEventLogger extends SimplePlugin {
    private static String USERID;
    /**
     * Set to true by startPoller when it submits the Poller, and back to false by the Poller,
     * under queueLock, when it finds the queue empty.
     */
    static AtomicBoolean pollerRunning = new AtomicBoolean(false);
    static List<Event> queue = Collections.synchronizedList(new ArrayList<Event>());
    /**
     * The list is synchronized on its own; this lock groups the multi-step operations: the empty
     * check with the flag reset, the drain of one batch, and enqueue's add.
     */
    static Object queueLock = new Object();

    /**
     * Retrofit serializes the batch as the POST body; a false response means the batch was not
     * logged, and the Poller requeues it.
     */
    interface ScoopEventLoggerService {
        @retrofit.http.POST("/v1/event/log")
        public boolean logEvents(@retrofit.http.Body List<Event> events);
    }

    private static final long POLLER_WAIT_TIME = 5000;
    /**
     * With 45 queued events and no new ones, the Poller sends 20, then 20, then 5, each after its
     * own 5-second sleep.
     */
    private static final int BATCH_SIZE = 20;

    /**
     * Default endpoint settings, replaced in onCreate when the app configuration supplies a
     * non-null entry.
     */
    public static ConfigEntry config = new ConfigEntry() {
        @Override
        public String getApiUrl() {
            return "http://events.example/";
        }

        @Override
        public String getApiKey() {
            return "YOUR_API_KEY";
        }
    };

    /**
     * Wire format of one logged event; date holds seconds, not milliseconds.
     */
    public static class Event {
        public String appName;
        public String appVersion;
        public Long date;
        public String type;
        public String userId;
        public List<DataEntry> data;
    }

    public static class DataEntry {
        public String key;
        public String value;

        public DataEntry() {
        }

        public DataEntry(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * Table mapping in AppDatabase for a stored event, whose state column starts as "queued".
     */
    @Table(database = AppDatabase.class, name = "Scoop_Event")
    public static class SqlEvent extends Model {
        @PrimaryKey(name = "_id")
        private Long id;

        @Column(name = "data")
        public String data;

        @Column(name = "state")
        public String state = "queued";
    }

    static Runnable Poller = new Runnable() {
        @Override
        public void run() {
            App.log().debug(this, "starting");
            for (; ; ) {
                synchronized (queueLock) {
                    // Checking and clearing the flag under the same lock that enqueue adds under
                    // means an event added before this check keeps the loop going. An event added
                    // after it finds the flag false, so startPoller submits a new Poller.
                    if (queue.size() == 0) {
                        pollerRunning.set(false);
                        App.log().debug(this, "exiting");
                        return;
                    }
                }
                try {
                    // Gives events time to accumulate into a batch; an interrupt is swallowed and
                    // polling carries on.
                    Thread.sleep(POLLER_WAIT_TIME);
                } catch (Throwable t) {
                }

                App.log().debug(this, "polling...");
                List<Event> batch = new ArrayList<>(BATCH_SIZE);

                synchronized (queueLock) {
                    // Takes events oldest-first until the batch holds BATCH_SIZE, or until
                    // remove(0) throws because the queue has run dry.
                    for (; ; ) {
                        try {
                            batch.add(queue.remove(0));
                        } catch (IndexOutOfBoundsException iob) {
                            break;
                        }
                        if (batch.size() == BATCH_SIZE) {
                            break;
                        }
                    }
                }
                if (batch.size() > 0) {
                    App.log().debug(this, "sending batch size: " + batch.size());
                    // A new client per batch picks up the current config URL and key.
                    ScoopEventLoggerService svc = createServiceClient();
                    try {
                        boolean resp = svc.logEvents(batch);
                        if (!resp) {
                            // Reinserting at index 0 keeps the failed events ahead of anything
                            // queued since, so they go out first on the next pass.
                            queue.addAll(0, batch);
                            App.log().debug(this, "failed to log batch .... batch requeued");
                        }
                    } catch (Throwable t) {
                        App.log().error(this, t);
                        // If even the requeue throws, the batch is lost and only logged.
                        try {
                            queue.addAll(0, batch);
                        } catch (Throwable t2) {
                            App.log().debug(this, "failed to log batch .... batch dropped");
                            t2.printStackTrace();
                        }
                    }
                }
            }
        }
    };

    /**
     * Returns the first non-null argument, or null for a null array or all-null values; val(null,
     * config) returns config.
     */
    private <T> T val(T... values) {
        if (values == null) {
            return null;
        }
        for (T t : values) {
            if (t != null) {
                return t;
            }
        }

        return null;
    }


    UiLifecycle appLifecycle = new SimpleLifecycle() {
        @Override
        public void onCreate(UiLifecycleController controller) {
            super.onCreate(controller);
            App.log().debug(this, "Plugin Init");

            // The device's Android ID becomes the userId of every article-view event.
            USERID = Settings.Secure.getString(App.instance().getContentResolver(), Settings.Secure.ANDROID_ID);
            config = val(News24App.config().getScoopEventLogger(), config);

            App.events().on(CmsEvents.Article.View, new EventBus.Listener() {
                @Override
                public void onEvent(String name, Object data) {
                    Article a = (Article) data;
                    // A view event without an Article payload is ignored.
                    if (a != null) {
                        ScoopEventLogger.enqueueArticle("article-view", USERID, a.getArticleId());
                    }
                }
            });
        }
    };

    /**
     * Wraps the article id in a one-entry map under the key "articleId".
     */
    public static void enqueueArticle(String evType, String userId, String articleId) {
        HashMap<String, String> data = new HashMap<>();
        data.put("articleId", articleId);
        enqueue(evType, userId, data);
        startPoller();
    }

    public static void enqueue(String evType, String userId, HashMap<String, String> data) {
        Event ev = new Event();
        ev.appName = App.appName();
        ev.appVersion = App.versionName();

        // Integer division truncates: 12345 ms becomes 12.
        ev.date = System.currentTimeMillis() / 1000;
        ev.type = evType;
        ev.userId = userId;
        // With null data the event is sent with a null data list rather than an empty one.
        if (data != null) {
            ev.data = new ArrayList<DataEntry>();
            for (Map.Entry<String, String> entry : data.entrySet()) {
                ev.data.add(new DataEntry(entry.getKey(), entry.getValue()));
            }
        }

        synchronized (queueLock) {
            queue.add(ev);
        }

        startPoller();
    }

    static void startPoller() {
        // Only the caller that flips the flag from false to true submits the Poller; concurrent
        // callers see true and return.
        if (pollerRunning.compareAndSet(false, true)) {
            ThreadPoolManager.exec(Poller);
        }
    }

    @Override
    public UiLifecycle appLifecycle() {
        return appLifecycle;
    }

    private static ScoopEventLoggerService createServiceClient() {
        final RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(config.getApiUrl())
                .setLogLevel(App.isDebug() ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // Adds Api-Key to the map returned by the CMS default headers, then copies
                        // every entry onto the request.
                        Map<String, String> headers = Cms.instance().getDefaultRestHeaders();
                        headers.put("Api-Key", config.getApiKey());
                        for (Map.Entry<String, String> entry : headers.entrySet()) {
                            request.addHeader(entry.getKey(), entry.getValue());
                        }

                    }
                })
                .build();

        return restAdapter.create(ScoopEventLoggerService.class);
    }

    /**
     * Plain holder for endpoint URL and API key; the default instance overrides both getters with
     * fixed values.
     */
    public static class ConfigEntry {
        String apiUrl;
        String apiKey;

        public String getApiUrl() {
            return apiUrl;
        }

        public void setApiUrl(String apiUrl) {
            this.apiUrl = apiUrl;
        }

        public String getApiKey() {
            return apiKey;
        }

        public void setApiKey(String apiKey) {
            this.apiKey = apiKey;
        }
    }
}
