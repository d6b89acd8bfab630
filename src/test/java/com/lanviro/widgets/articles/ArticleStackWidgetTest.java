/*
 * Drives the widget the way a home screen would: Robolectric's widget manager places it, a refresh
 * broadcast goes to its provider, the AdapterService's factory builds rows, and a row's click is
 * replayed as the fill-in of the stack's template intent. The test then follows the started
 * activities, WidgetIntents first and FragmentViewActivity next, and waits until the pager's
 * current article is the tapped story, index 1 in the provider's list.
 */
package com.lanviro.widgets.articles;

import static com.lanviro.ui.core.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.lanviro.ui.core.LaunchNews24App;
import com.lanviro.widgets.R;
import com.lanviro.widgets.WidgetIntents;
import com.miritix.cache.Cache;
import com.miritix.services.Article;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.articles.ArticleViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The top-stories widget: placed on the home screen it fetches the widget category from the
 * content stand-in, its row service lists those stories, and a tap on one goes through
 * WidgetIntents to the article pager on that story.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleStackWidgetTest {

    @Before
    public void setUp() throws Exception {
        // nothing kept in memory from an earlier application in this process
        Cache.clearMemCache();
    }

    @Test
    public void listsTopStoriesAndOpensTheTappedOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = widgets.createWidget(ArticleStackWidgetProvider.class, R.layout.widget_article_stack);
        // the hourly alarm's refresh fetches the widget category's first page
        widgets.getAppWidgetProviderFor(widgetId).onReceive(app,
                new Intent(app, ArticleStackWidgetProvider.class).setAction(ArticleStackWidgetProvider.ACTION_REFRESH));
        // The request alone doesn't show that the list is filled, so the wait also needs a
        // non-empty getArticles().
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return LaunchNews24App.server().requests().toString().contains("Articles.svc/News24/TopStories")
                        && ArticleStackWidgetProvider.getArticles().size() > 0;
            }
        });

        // the home screen asks the widget's RemoteViewsService for the rows, off the main thread
        Intent adapterIntent = new Intent(app, ArticleStackWidgetProvider.AdapterService.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The intent carries the widget id, as a home screen's would, and both the service and its
        // factory get this same intent.
        final RemoteViewsService.RemoteViewsFactory rows = Robolectric
                .buildService(ArticleStackWidgetProvider.AdapterService.class, adapterIntent).create().get()
                .onGetViewFactory(adapterIntent);
        final List<Article> stories = ArticleStackWidgetProvider.getArticles();
        assertEquals(stories.size(), rows.getCount());
        // A blocking built.get() would stall the main thread without running its looper, so the
        // wait below polls isDone while waitFor idles the looper.
        final Future<RemoteViews> built = Executors.newSingleThreadExecutor().submit(new Callable<RemoteViews>() {
            public RemoteViews call() {
                return rows.getViewAt(1);
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return built.isDone();
            }
        });
        RemoteViews row = built.get();
        // apply inflates the row's views with no parent; the title must match the story at the
        // same index 1 in getArticles().
        TextView title = (TextView) row.apply(app, null).findViewById(R.id.title);
        assertEquals(stories.get(1).getTitle(), title.getText().toString());

        // a tap sends the stack's template intent filled in with the row's intent to the provider
        PendingIntent template = (PendingIntent) widgets.getViewFor(widgetId).findViewById(R.id.stack).getTag();
        // Copied so that fillIn doesn't change the intent saved in the PendingIntent; with flags
        // 0, fillIn only sets the fields the template leaves unset.
        Intent click = new Intent(shadowOf(template).getSavedIntent());
        click.fillIn(fillInIntent(row, R.id.title), 0);
        widgets.getAppWidgetProviderFor(widgetId).onReceive(app, click);

        Intent trampoline = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetIntents.ACTION_VIEW_CATEGORY, trampoline.getAction());
        // Setting up the trampoline starts the next activity, which the following line takes from
        // the same queue.
        Robolectric.buildActivity(WidgetIntents.class, trampoline).setup();
        ActivityController<FragmentViewActivity> screen = Robolectric.buildActivity(FragmentViewActivity.class,
                shadowOf(app).getNextStartedActivity());
        // Set on the activity before setup so the AppCompat theme is in place when onCreate runs.
        screen.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        final FragmentViewActivity activity = screen.setup().get();
        final String tapped = stories.get(1).getArticleId();
        // The pager appears only after the activity has started, so the wait checks both that it
        // exists and that its current article has the tapped id.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ArticleViewPager pager = pager(activity);
                return pager != null && pager.getCurrentArticle() != null
                        && tapped.equals(pager.getCurrentArticle().getArticleId());
            }
        });
    }

    private static ArticleViewPager pager(FragmentViewActivity activity) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("articleViewPager");
        // Null until a fragment tagged "articleViewPager" is added, and also when that fragment is
        // not an ArticleViewPager.
        return f instanceof ArticleViewPager ? (ArticleViewPager) f : null;
    }

    /** The fill-in intent a row sets on one of its views (what the home screen reads on a tap). */
    private static Intent fillInIntent(RemoteViews row, int viewId) {
        // Reads the row's recorded actions through reflection and returns the fill-in intent of
        // the first SetOnClickResponse on viewId.
        for (Object action : (List<?>) ReflectionHelpers.getField(row, "mActions")) {
            if (action.getClass().getSimpleName().equals("SetOnClickResponse")
                    && (Integer) ReflectionHelpers.getField(action, "mViewId") == viewId) {
                return ReflectionHelpers.getField(ReflectionHelpers.getField(action, "mResponse"), "mFillIntent");
            }
        }
        // Reached when no action targets viewId, so a row without click setup fails the test.
        throw new AssertionError("no click intent on view " + viewId);
    }
}
