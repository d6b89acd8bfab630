/*
 * Sends Cxense Insight page-view and active-time events for articles, categories and navigated
 * screens, and keeps a cached list of the user's Cxense segments. Setup happens in appLifecycle's
 * onCreate, which restores cached segments, initialises CxenseInsight and registers event-bus
 * listeners. Each listener maps a site id to a tracker through getTracker, which builds trackers
 * from CmsApp config and caches them. The static lastEventId and lastUsedTracker hold the previous
 * event so its active time is sent when a later event comes. Segment fetches go through a Retrofit
 * callback, limited to one per two hours by a timestamp in prefs.
 */
package com.miritix.analytics;

import app.EventBus;
import app.StringUtils;
import app.lifecycle.SimpleLifecycle;
import app.lifecycle.UiLifecycle;
import app.lifecycle.UiLifecycleController;

import com.miritix.DateUtils;
import com.miritix.app.App;
import com.miritix.app.SimplePlugin;
import com.miritix.cms.Cms;
import com.miritix.cms.CmsCategory;
import com.miritix.cms.CmsEvents;
import com.miritix.services.Article;
import com.miritix.services.Segments;
import com.miritix.services.cxense.CxenseServiceImpl;
import com.miritix.ui.Analytics;
import com.miritix.ui.CmsApp;
import com.miritix.ui.cms.CmsAppConfig;
import com.miritix.ui.nav.NavigationController;
import com.miritix.ui.nav.Route;
import com.cxense.insight.CxenseInsight;
import com.cxense.insight.PageViewEventBuilder;
import com.cxense.insight.Tracker;
import com.facebook.widget.ProfilePictureView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CxensePlugin extends SimplePlugin
{
    /**
     * Substring matched by isCxenseRecommendation to tell recommendation URLs apart from other
     * URLs.
     */
    private static String CXENSE_DOMAIN = "https://api.cxense.com";

    public static final String EVENT_CXENSE_RETRIEVE_SEGMENTS = "cxense_retrieve_segments";
    public static final String CXENSE_SEGMENTS_LAST_REFRESH = "segment_last_refresh";
    public static final String CXENSE_USER_SEGMENTS = "cxense_user_segments";

    /**
     * Two hours in milliseconds (2 × 60 × 60 × 1000 = 7200000), the minimum gap between segment
     * fetches.
     */
    private static final long TWO_HOURS = 7200000;
    private static final String CATEGORY_KEY = "category";

    public static boolean isFromCxenseRecommendation;
    /**
     * Read as the item_id parameter and reset to an empty string by trackCxenseArticle.
     */
    public static String selectedCxenseWidgetParentArticleId;

    /**
     * Static and synchronized, so every plugin instance and listener shares one cache. A site with
     * no configured tracker is stored with a null value, so later lookups skip the config scan.
     */
    static Map<String, Tracker> trackers = Collections.synchronizedMap(new HashMap<String, Tracker>());
    /**
     * Cache of widget IDs per CMS site id, filled lazily by
     * getCxenseRecommendationWidgetIdForSiteId.
     */
    public static Map<Integer, String> cxenseRecommendationWidgetIds = new HashMap<Integer, String>();

    /**
     * Restored from prefs in onCreate and replaced only when a fetch returns a non-empty array.
     */
    private static List<String> cxenseUserSegments;
    /**
     * Set just before the Retrofit call and cleared in both callback paths, so that triggers
     * arriving while a request is open do not start a second one.
     */
    private boolean isRequestingCxenseSegments;

    /**
     * The tracker and event id of the most recent page view that carried an id. They let the
     * active time for that view be sent when the next view starts, on back navigation or on stop.
     */
    public static Tracker lastUsedTracker;
    public static String lastEventId;

    public CxensePlugin()
    {
        App.log().debug(ProfilePictureView.TAG, "cxense Creating plugin");
    }

    /**
     * Fires the retrieve event, which may start an asynchronous fetch, then returns the current
     * cache at once. A fresh result only shows up on a later call, and the value is null if
     * onCreate has not run.
     */
    public static List<String> getCxenseUserSegments()
    {
        App.events().trigger(EVENT_CXENSE_RETRIEVE_SEGMENTS, "");
        return cxenseUserSegments;
    }

    public static boolean isCxenseRecommendation(String url)
    {
        // A null or empty URL is never a recommendation.
        if (!StringUtils.isNotEmpty(url)) {
            return false;
        }
        return url.contains(CXENSE_DOMAIN);
    }
    /**
     * One Cxense config entry that maps a CMS site id to a Cxense site id and a recommendation
     * widget ID. getTracker and the widget lookup read its fields directly.
     */
    public static class ConfigEntry
    {
        String name;
        String cxenseId;
        int cmsSiteId;
        String recommendedWidgetID;

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public String getCxenseId()
        {
            return cxenseId;
        }

        public void setCxenseId(String cxenseId)
        {
            this.cxenseId = cxenseId;
        }

        public int getCmsSiteId()
        {
            return cmsSiteId;
        }

        public void setCmsSiteId(int cmsSiteId)
        {
            this.cmsSiteId = cmsSiteId;
        }

        public String getRecommendedWidgetID()
        {
            return recommendedWidgetID;
        }

        public void setRecommendedWidgetID(String recommendedWidgetID)
        {
            this.recommendedWidgetID = recommendedWidgetID;
        }
    }

    /**
     * Returns the cached tracker for a site id, or creates one from the first config entry whose
     * cmsSiteId matches as text. For example, siteId "12" matches an entry with cmsSiteId 12. Each
     * new tracker gets the app name in lower case and the app version as custom parameters.
     */
    public Tracker getTracker(String siteId)
    {
        // containsKey, not a null check from get, so that a cached null is returned without
        // scanning the config again.
        if(!trackers.containsKey(siteId))
        {
            for(ConfigEntry item: CmsApp.config().getCxense())
            {
                if (siteId.equals("" + item.cmsSiteId))
                {
                    Tracker tracker = CxenseInsight.newTracker(item.getCxenseId());
                    trackers.put(siteId, tracker);
                    tracker.setCustomParameter("tss-app", App.appName().toLowerCase());
                    tracker.setCustomParameter("tss-appv", App.versionName());
                    return tracker;
                }
            }
            // remember sites without a configured tracker
            trackers.put(siteId, null);
            return null;
        }
        return trackers.get(siteId);
    }

    private void trackActiveTimeEvent(String eventId, Tracker tracker)
    {
        // Sends nothing when there is no previous event id or no tracker was recorded. The active
        // time goes through the tracker passed in, which callers choose case by case.
        if (StringUtils.isNotEmpty(eventId) && lastUsedTracker != null)
        {
            App.log().debug(this, "Tracking Active time for previous event... %s", eventId);
            tracker.trackActiveTime(eventId);
        }
    }

    /**
     * App-wide lifecycle: onCreate registers every listener, onResume may refresh segments, and
     * onStop sends the last event's active time.
     */
    UiLifecycle appLifecycle = new SimpleLifecycle()
    {
        @Override
        public void onResume(UiLifecycleController controller)
        {
            super.onResume(controller);
            fetchUserCxenseSegments();
        }

        @Override
        public void onStop(UiLifecycleController controller)
        {
            super.onStop(controller);
            App.log().debug(this, "OnStop invoked");
            // Sends the pending active time before the state is cleared, so the last view is
            // reported before the app stops.
            trackActiveTimeEvent(lastEventId, lastUsedTracker);
            lastEventId = null;
            lastUsedTracker = null;
        }

        @Override
        public void onCreate(UiLifecycleController controller)
        {
            super.onCreate(controller);
			// Loads the segments saved by a previous successful fetch, so callers have a list
			// before any network call returns.
			cxenseUserSegments = App.deserialize(App.prefs().get(CXENSE_USER_SEGMENTS, ""), new TypeReference<List<String>>() {});
			App.log().debug(ProfilePictureView.TAG, "cxense cached user segments %s", cxenseUserSegments);

			// fetchUserCxenseSegments reads the persisted query id from CmsApp.config(), so it is
			// tried again once that event fires.
			App.events().on(CmsApp.EVENT_LOADED, new EventBus.Listener()
			{
				@Override
				public void onEvent(String s, Object o)
				{
					fetchUserCxenseSegments();
				}
			});
			App.events().on(EVENT_CXENSE_RETRIEVE_SEGMENTS, new EventBus.Listener()
			{
				@Override
				public void onEvent(String s, Object o)
				{
					fetchUserCxenseSegments();
				}
			});

			App.log().debug(this, "Plugin Init");
            // Initialised after the listeners are registered but inside onCreate, so it is set up
            // before trackers are created by later view events.
            CxenseInsight.init(App.instance().getApplicationContext());

			App.events().on(NavigationController.EVENT_BACK_NAVIGATE, new EventBus.Listener()
			{
				@Override
				public void onEvent(String eventId, Object payload)
				{
					// Back navigation is tied to the app's own site entry, found by app name, not
					// to the site of the page being left.
					CmsAppConfig.SiteEntry entry = getSiteEntryForApp();
					if(entry == null)
					{
						App.log().debug(this, "No SiteEntry in config for app %s", App.appName());
						return;
					}

					Tracker tracker = getTracker(Integer.toString(entry.getSiteId()));
					if(tracker!=null)
					{
						App.log().debug(this, "User Navigated back, so tracking active time for last recorded event in %s", App.appName());
						// Passes lastUsedTracker, not the app tracker just fetched, so the active
						// time goes to the tracker that recorded the event.
						trackActiveTimeEvent(lastEventId, lastUsedTracker);
						lastEventId = null;
						lastUsedTracker = null;
					}
					else
					{
						App.log().debug(this, "No tracker for app... %s", App.appName());
					}
				}
			});

			App.events().on(CmsEvents.Article.View, new EventBus.Listener()
			{
				@Override
				public void onEvent(String eventId, Object payload)
				{
					Article article = (Article) payload;
					Tracker tracker = getTracker("" + article.getSiteId());
					if(tracker!= null)
					{
						App.log().debug(this, "tracking event... %s with siteId %s and eventId %s", article, article.getSiteId(), article.getArticleId());
						// The active time for the previous event goes through this article's
						// tracker. The article then becomes the pending event, keyed by its
						// article id.
						trackActiveTimeEvent(lastEventId, tracker);
						tracker.trackEvent(article.getArticleId(),
								new PageViewEventBuilder()
										.setLocation(article.getArticleURL())
										.setCustomParameter("tss-byline", StringUtils.isEmpty(article.getAuthor()) ? "" : article.getAuthor())
										.build()
						);
						lastEventId = article.getArticleId();
						lastUsedTracker = tracker;
					}
					else
					{
						App.log().debug(this, "no tracker for site... %s", article.getSiteId());
					}
				}
			});

			App.events().on(CmsEvents.Category.View, new EventBus.Listener()
			{
				@Override
				public void onEvent(String eventId, Object payload)
				{
					// Payloads that are not CmsCategory are ignored without logging.
					if(payload instanceof CmsCategory)
					{
						CmsCategory category = (CmsCategory) payload;
						CmsAppConfig.SiteEntry entry = getSiteEntryForCategory(category);
						if(entry == null)
						{
							App.log().debug(this, "No SiteEntry in config for... %s", category.getSectionId());
							return;
						}

						Tracker tracker = getTracker(Integer.toString(entry.getSiteId()));
						if(tracker!=null)
						{
							String url = category.getUrl();

							if(StringUtils.isNotEmpty(url))
							{
								App.log().debug(this, "Old category url for category page logging is ... %s",url);
								// Strips the app-name path segment. For example, with app name
								// "myapp" the URL "myapp/news/local" becomes "news/local", and the
								// page URL is the site URL plus "/news/local".
								url = url.replace(App.appName() + "/", "");
								App.log().debug(this,"New category url for category page logging is ... %s",url);
							}

							String pageUrl = String.format("%s%s%s", entry.getSiteUrl(), "/", url);


							App.log().debug(this, "tracking event for category view [%s] siteId [%s] and url [%s]",category.getUrl(),entry.getSiteId(), entry.getSiteUrl());
							App.log().debug(this, "PageURL %s", pageUrl);
							trackActiveTimeEvent(lastEventId, lastUsedTracker);
							// The category URL before the rewrite serves as both the event id and
							// the category parameter, and also becomes the pending lastEventId.
							tracker.trackEvent(category.getUrl(),
									new PageViewEventBuilder()
											.setLocation(pageUrl)
											.setCustomParameter(CATEGORY_KEY, category.getUrl())
											.build()
							);
							lastEventId = category.getUrl();
							lastUsedTracker = tracker;

							App.log().debug(ProfilePictureView.TAG, tracker.getUserId());
						}
						else
						{
							App.log().debug(this, "no tracker for site... %s", category.getSection().getSite());
						}
					}
				}
			});

            App.events().on(NavigationController.EVENT_NAVIGATE, new EventBus.Listener() {
                @Override
                public void onEvent(String eventId, Object payload) {
                    Route route = (Route)payload;
                    CmsAppConfig.SiteEntry siteEntry = getSiteEntryForApp();
                    if(siteEntry == null) {
                        App.log().debug(this, "No SiteEntry in config for app %s", App.appName());
                        return;
                    }

                    Tracker tracker = getTracker(Integer.toString(siteEntry.getSiteId()));
                    if(tracker != null) {
                        App.log().debug(this, "Tracking navigation event for %s for screen eventId %s", App.appName(), route.getRoute());
                        trackActiveTimeEvent(lastEventId, tracker);
                        // Screen views are sent without an event id, so the pending state is
                        // cleared afterwards and no active time is later sent for them.
                        tracker.trackEvent(new PageViewEventBuilder()
                                .setLocation(siteEntry.getSiteUrl())
                                .setCustomParameter("screen", route.getRoute())
                                .build());
                        lastEventId = null;
                        lastUsedTracker = null;
                    } else {
                        App.log().debug(this, "No tracker for app... %s", App.appName());
                    }
                }
            });
        }
    };

    @Override
    public UiLifecycle appLifecycle()
    {
        return appLifecycle;
    }

    /**
     * Starts a segment fetch only when two hours have passed since the last successful refresh, no
     * request is open, a Cxense user id and a persisted query id both exist, and Cms.instance() is
     * not null. The result arrives in cxenseSegmentsCb.
     */
    private void fetchUserCxenseSegments() {
        App.log().debug(ProfilePictureView.TAG, "cxense entered fetchUserCxenseSegments. Checking if call should be performed.");

        if (!shouldUpdateUserCxenseSegments() || isRequestingCxenseSegments) {
            App.log().debug(ProfilePictureView.TAG, "cxense segments not being fetched. A recent call has been made or isRequestingCxenseSegments %s.", isRequestingCxenseSegments);
            return;
        }

        String userId = CxenseInsight.getDefaultUserId(App.instance().getApplicationContext());
        String cxensePersistedQueryId = CmsApp.config().getCxensePersistedQueryId();

        if (StringUtils.isNotEmpty(userId) && StringUtils.isNotEmpty(cxensePersistedQueryId)) {
            App.log().debug(ProfilePictureView.TAG, "cxense userId is %s", userId);
            App.log().debug(ProfilePictureView.TAG, "cxense fetching user segments with persistedId %s", cxensePersistedQueryId);

            try
            {
                if(null == Cms.instance())
                {
                    App.log().debug(ProfilePictureView.TAG, "cxense fetching user segments cancelled as cms instance is null");
                    return;
                }

                App.log().debug(ProfilePictureView.TAG, "cxense RETROFIT CALL:");
                isRequestingCxenseSegments = true;
                // The callback-based Retrofit call returns at once, and the result arrives later
                // in success or failure.
                CxenseServiceImpl.getInstance().getService().GetUserSegments(cxensePersistedQueryId, createUserProfileAsQueryParam(userId), cxenseSegmentsCb);
            }
            catch (Exception exception)
            {
                // An exception here is logged and swallowed, so the caller of
                // fetchUserCxenseSegments never sees it.
                App.log().debug(ProfilePictureView.TAG, "Error fetching user segments. " + exception.getMessage());
                exception.printStackTrace();
            }
        }
        else
        {
            App.log().debug(ProfilePictureView.TAG, "cxense userId not found! Can't fetch segments.");
        }
    }

    /**
     * Builds the JSON profile for the request. For example, userId "abc" gives
     * {"identities":[{"id":"abc","type":"cx"}]}. The id is inserted without escaping.
     */
    private String createUserProfileAsQueryParam(String userId)
    {
        return String.format("{\"identities\":[{\"id\":\"%s\",\"type\":\"cx\"}]}", userId);
    }


    /**
     * The stored refresh time defaults to 0, so the first check always passes. For example, a
     * refresh at time T followed by a check at T plus one hour compares T <= T minus one hour,
     * which is false, so no fetch happens.
     */
    private boolean shouldUpdateUserCxenseSegments()
    {
        long timeElapsedSinceLastUpdate = App.prefs().get(CXENSE_SEGMENTS_LAST_REFRESH, 0L);
        long timeNowMinusTwoHours = DateUtils.getDateTimeNowInMillis() - TWO_HOURS;
        return timeElapsedSinceLastUpdate <= timeNowMinusTwoHours;
    }

    private Callback<Segments> cxenseSegmentsCb = new Callback<Segments>() {
        @Override
        public void success(Segments segments, Response response) {

            // The timestamp is recorded only on success, so after a failure the next trigger can
            // fetch again at once.
            App.prefs().set(CXENSE_SEGMENTS_LAST_REFRESH, DateUtils.getDateTimeNowInMillis());
            isRequestingCxenseSegments = false;

            String[] retrievedArrayOfSegments = segments.getSegments();

            if (null != retrievedArrayOfSegments && retrievedArrayOfSegments.length > 0)
            {
                cxenseUserSegments = new ArrayList<>(Arrays.asList(retrievedArrayOfSegments));
                App.log().debug(ProfilePictureView.TAG, "cxense segments for user - %s", cxenseUserSegments);

                App.prefs().set(CXENSE_USER_SEGMENTS, App.serialize(cxenseUserSegments));
            }
            else
            {
                // An empty or null result stores an empty list in prefs, but the in-memory
                // cxenseUserSegments keeps its previous value until the next restart reloads it.
                List<String> emptyList = Collections.emptyList();
                App.prefs().set(CXENSE_USER_SEGMENTS, App.serialize(emptyList));
            }
        }

        @Override
        public void failure(RetrofitError e) {
            App.log().debug(ProfilePictureView.TAG, "cxense segments call failed." + e.toString());
            isRequestingCxenseSegments = false;
        }
    };

	/**
	 * Looks up the site entry by the category's section id, and returns null for a null category.
	 */
	public CmsAppConfig.SiteEntry getSiteEntryForCategory(CmsCategory category)
	{
		if(category == null)
		{
			App.log().debug(this, "Can't fetch SiteEntry for a null category!");
			return null;
		}
		return CmsApp.config().getSiteEntryForCategory(category.getSectionId());
	}

	/**
	 * Looks up the site entry by passing the app name as the category key.
	 */
	public CmsAppConfig.SiteEntry getSiteEntryForApp()
	{
		return CmsApp.config().getSiteEntryForCategory(App.appName());
	}

    /**
     * Checks the cache first, then scans the config. The scan does not stop at a match, so the
     * last matching entry wins. An empty result, including one cached from config, falls back to
     * the global widget ID, and an empty cached value causes a rescan on the next call.
     */
    public static String getCxenseRecommendationWidgetIdForSiteId(int siteId)
    {
        String widgetID = cxenseRecommendationWidgetIds.get(siteId);
        if (StringUtils.isNotEmpty(widgetID))
        {
            return widgetID;
        }

        for (CxensePlugin.ConfigEntry item : CmsApp.config().getCxense())
        {
            if (item.cmsSiteId == siteId)
            {
                widgetID = item.getRecommendedWidgetID();
                cxenseRecommendationWidgetIds.put(siteId, widgetID);
            }
        }

        if (StringUtils.isEmpty(widgetID))
        {
            return CmsApp.config().getCxenseRecommendationWidgetID();
        }
        else
        {
            return widgetID;
        }
    }

    /**
     * Logs the "read next" analytics event with the opened URL and the parent article id, then
     * resets both recommendation flags so a later open is not counted as a recommendation.
     */
    public static void trackCxenseArticle(String articleUrl)
    {
        Analytics.trackEvent("article_detail_read_next_open",
                new Analytics.AnalyticsBuilder()
                        .addTrackingParam("read_next_article_url", articleUrl)
                        .addTrackingParam("item_id", selectedCxenseWidgetParentArticleId)
                        .bundle()
        );

        isFromCxenseRecommendation = false;
        selectedCxenseWidgetParentArticleId = "";
    }
}
