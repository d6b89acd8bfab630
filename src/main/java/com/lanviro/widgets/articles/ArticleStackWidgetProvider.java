/*
 * Runs a home-screen stack widget that lists top-story articles. The articles are held in a static
 * list that is shared with the row Adapter and stored as a serialized string in the app
 * preferences, so a new process can restore them through getArticles. A refresh starts from an
 * ACTION_REFRESH broadcast, sent either by the hourly alarm set in onEnabled or by the refresh
 * button. It fetches the top-stories category, passes the result to setArticles and then tells the
 * stack view to reload, which makes the Adapter read the list again. Tapping a row sends
 * ACTION_LISTITEM_CLICK with the row's extras, and listItemClick turns that into an analytics
 * event and opens the article.
 */
package com.lanviro.widgets.articles;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.Toast;

import app.StringUtils;

import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.cms.CmsCategory;
import com.miritix.services.Article;
import com.miritix.services.ArticleImage;
import com.miritix.services.EntityList;
import com.miritix.ui.Analytics;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lanviro.widgets.BaseWidgetAdapter;
import com.lanviro.widgets.BaseWidgetProvider;
import com.lanviro.widgets.CollectionViewBuilder;
import com.lanviro.widgets.R;
import com.lanviro.widgets.WidgetConfig;
import com.lanviro.widgets.WidgetUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@TargetApi(11)
public class ArticleStackWidgetProvider extends BaseWidgetProvider {

    /**
     * The hourly alarm, the refresh button and the alarm cancel in onDisabled all build intents
     * with this action and this provider class, so all of them must use the same value.
     */
    public static String ACTION_REFRESH = "com.lanviro.widgets.articles.ArticleStackWidgetProvider.REFRESH";
    /**
     * Built from the package name, so the value is "com.lanviro.widgets.articles.LISTITEM_CLICK".
     */
    static private String ACTION_LISTITEM_CLICK = ArticleStackWidgetProvider.class.getPackage().getName() + ".LISTITEM_CLICK";

    private static final String EXTRA_POSITION = "position";

    /**
     * The list starts empty rather than null, so the first getArticles call falls through to the
     * copy stored in preferences.
     */
    private static List<Article> articles = new ArrayList<>();
    private static final String WIDGET_TOPSTORIES = "widget.topstories";
    private static final String KEY_LAST_REFRESH = "widget.topstories.lastRefresh";


    /**
     * These are the two custom actions that onAction below checks for.
     */
    @Override
    public List<String> getActions() {
        return Arrays.asList(ACTION_LISTITEM_CLICK, ACTION_REFRESH);
    }

    /**
     * The preferences are read only while the in-memory list is empty. If deserializing fails, the
     * error is printed and the current list, which may be empty, is returned.
     */
    public static List<Article> getArticles() {
        if (articles == null || articles.size() == 0) {
            String str = App.prefs().get(WIDGET_TOPSTORIES, "");
            if(str!=null && !str.isEmpty()) {
                try {
                    // The anonymous TypeReference subclass carries the generic element type, so
                    // the result is a List of Article rather than raw objects.
                    articles = App.deserialize(str, new TypeReference<List<Article>>() {
                    });
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
        return articles;
    }

    /**
     * Only a non-empty list is stored and cached, so a fetch that returns nothing leaves the
     * earlier stories on screen.
     */
    public static void setArticles(List<Article> articles){
        try {
            // Saving happens first and inside its own try block, so a serialization error still
            // lets the in-memory list update below.
            if(articles != null && articles.size()>0)  {
                App.prefs().set(WIDGET_TOPSTORIES, App.serialize(articles));
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        if(articles !=null && articles.size() > 0)
        {
            ArticleStackWidgetProvider.articles = articles;
        }
        // The log shows the list size, or -1 when null was passed.
        log(ArticleStackWidgetProvider.class,"setArticles %s",articles == null ? -1 : articles.size());
    }

    /**
     * Creates one Adapter per service binding. The widget id is read from the binding intent and
     * defaults to INVALID_APPWIDGET_ID when the extra is missing.
     */
    @TargetApi(11)
    static public class AdapterService extends RemoteViewsService {
        @Override
        public RemoteViewsFactory onGetViewFactory(Intent intent) {
            log(this, "onGetViewFactory was called");
            return (new Adapter(this, intent.getIntExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID)));
        }
    }



    /**
     * Keeps no copy of the data. Each call reads the static list, so a notifyDataSetChanged after
     * setArticles is enough to show new rows.
     */
    static public class Adapter extends BaseWidgetAdapter {

        public Adapter(Context context, int widgetId) {
            super(context, widgetId);
        }

        @Override
        public int getCount() {
            if(getArticles() != null) {
                log(this, "getCount %s", getArticles().size());
                return getArticles().size();
            }
            return 0;
        }

        @Override
        public RemoteViews getViewAt(int position) {
            try {
                // If no top-stories category is configured this is null, and the getId call below
                // throws into the catch.
                CmsCategory topStories = WidgetConfig.instance().getTopStories();

                RemoteViews row = new RemoteViews(getContext().getPackageName(),
                        R.layout.widget_article_stack_item);

                Article dto = getArticles().get(position);

                log(this, "get article item %s %s", position, dto.getArticleId());

                int size[] = Widget.getSize(getWidgetId());
                // The time label is shown only when the widget is at least three cells wide. When
                // the size is unknown (null), the label stays hidden.
                row.setViewVisibility(R.id.timeAgo, (size != null && size[0] >= BaseWidgetProvider.cells2Size(3)) ? View.VISIBLE : View.GONE);

                row.setTextViewText(R.id.title, dto.getTitle());
                row.setTextViewText(R.id.timeAgo, dto.getPublishedDate());

                // Only the first image of the article is loaded. An article with no images gets
                // the square placeholder drawable instead.
                if (dto.getImages() != null && dto.getImages().size() > 0) {
                    loadImage(row, R.id.image, dto.getImages().get(0).getUrl());
                } else {
                    row.setImageViewResource(R.id.image, R.drawable.logo_square_news24);
                }

                // The platform merges this fill-in intent into the stack's pending-intent
                // template. listItemClick reads back the two extras set here.
                Intent intent = new Intent();
                Bundle extras = new Bundle();
                extras.putString("articleId", dto.getArticleId());
                extras.putString("category", topStories.getId());
                intent.putExtras(extras);

                // The same fill-in intent is attached to the page, the title and the image, so a
                // tap on any of them opens the same article.
                row.setOnClickFillInIntent(R.id.page, intent);
                row.setOnClickFillInIntent(R.id.title, intent);
                row.setOnClickFillInIntent(R.id.image, intent);
                row.setImageViewResource(R.id.logo, getLogo(dto));
                return (row);
            } catch (Throwable e) {
                ThrowableExtension.printStackTrace(e);
                return (null);
            }
        }

        /**
         * Takes the first segment of the pipe-separated breadcrumb, lowercases it and removes
         * "24", then looks up a drawable by that name. For example, "Sport24|Soccer" gives
         * "logo_sport". If the breadcrumb is empty or no drawable has that name, the fallback is
         * logo_news.
         */
        private int getLogo(Article dto) {

            String cat = dto.getCategoryBreadCrumb();
            if(StringUtils.isNotEmpty(cat)) {
                // The pipe is escaped because split takes a regular expression.
                String s[] = cat.split("\\|");
                if(s.length>0) {
                    String name = "logo_" + s[0].toLowerCase().replace("24","");
                    int resId = App.resByName("drawable", name);
                    if(resId>0)
                        return resId;
                }
            }

            return R.drawable.logo_news;
        }
    }

    @Override
    protected void onAction(Context context, Intent intent, String action) {
        if (ACTION_REFRESH.equals(action)) {
            refresh(context);
            onUpdate(context, getManager(), this.getWidgetIds());
        } else if (ACTION_LISTITEM_CLICK.equals(action)) {
            listItemClick(context, intent);
        }

        super.onAction(context, intent, action);
    }

    /**
     * Records the click event first, then opens the category named in the row's extras, positioned
     * at the article id.
     */
    public void listItemClick(Context context, Intent intent) {
        Bundle data = new Analytics.AnalyticsBuilder()
                .addTrackingParam("article", "articleId").bundle();

        Analytics.trackEvent("widgets.articleWidgetClick", data);
        WidgetConfig.instance().openCategory(context, intent.getStringExtra("category"), intent.getStringExtra("articleId"));
    }

    /**
     * Shows the loading view and hides the refresh button until the fetch ends. KEY_LAST_REFRESH
     * is stamped when the request starts, again on success, and set to -1 on failure.
     */
    private void refresh(final Context context)
    {
        log(this, "actionRefresh");
        // This one RemoteViews object is reused by both callbacks, which change only the loading
        // and refresh views.
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_article_stack);
        views.setViewVisibility(R.id.loading, View.VISIBLE);
        views.setViewVisibility(R.id.refresh, View.INVISIBLE);
        // A partial update changes only these two views and leaves the rest of each widget as it
        // is.
        getManager().partiallyUpdateAppWidget(getWidgetIds(), views);

        CmsCategory topStories = WidgetConfig.instance().getTopStories();

        if(topStories != null) {
            App.prefs().set(KEY_LAST_REFRESH, System.currentTimeMillis());
            // Requests page 1 of the category. The result arrives later through success or
            // failure.
            topStories.getArticles(1, true, new Ui.Callback<EntityList<Article>>(context) {
                @Override
                public void success(EntityList<Article> articleEntityList) {
                    views.setViewVisibility(R.id.loading, View.INVISIBLE);
                    views.setViewVisibility(R.id.refresh, View.VISIBLE);
                    getManager().partiallyUpdateAppWidget(getWidgetIds(), views);
                    App.prefs().set(KEY_LAST_REFRESH, System.currentTimeMillis());
                    log(this, "onRestCallbackComplete %s", articleEntityList.getEntities().size());
                    setArticles(articleEntityList.getEntities());
                    // Tells the stack to reload, so the Adapter calls getCount and getViewAt again
                    // against the new list.
                    WidgetUtils.notifyDataSetChanged(context, ArticleStackWidgetProvider.class, R.id.stack);
                }

                @Override
                public void failure(Throwable e) {
                    views.setViewVisibility(R.id.loading, View.INVISIBLE);
                    views.setViewVisibility(R.id.refresh, View.VISIBLE);
                    getManager().partiallyUpdateAppWidget(getWidgetIds(), views);
                    Toast.makeText(context, "failed to fetch articles :(", Toast.LENGTH_SHORT).show();
                    App.prefs().set(KEY_LAST_REFRESH, -1L);
                }
            });
        }
        else
        {
            log(this, "top stories was null, widget will not work, check config");
        }
    }
    @Override
    public void onDisabled(Context context) {
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ArticleStackWidgetProvider.class);
        intent.setAction(ACTION_REFRESH);

        mgr.cancel(PendingIntent.getBroadcast(context, 0, intent, 0));

        log(this, "cancelling alarm");
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        log(this, "adding alarm");
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, ArticleStackWidgetProvider.class);
        intent.setAction(ACTION_REFRESH);

        mgr.setRepeating( AlarmManager.RTC,
                Calendar.getInstance().getTime().getTime(),
                AlarmManager.INTERVAL_HOUR, PendingIntent.getBroadcast(context, 0, intent, 0));
    }

    @Override
    public Widget createWidget(Context context, int widgetId) {

        if(getArticles() == null || getArticles().size() == 0)
            refresh(context);

        return new StackWidget(context, widgetId);
    }

    /**
     * Its initial size is two by two cells.
     */
    public class StackWidget extends Widget {
        @Override
        public int[] getInitalSize() {
            return new int[]{cells2Size(2), cells2Size(2)};
        }


        public StackWidget(Context context, int widgetId) {
            super(context, widgetId);
        }

        @Override
        public RemoteViews buildLayout(Context context, int widgetId) {
            RemoteViews widget = new RemoteViews(context.getPackageName(), R.layout.widget_article_stack);
            Intent intentRefresh = new Intent(context, ArticleStackWidgetProvider.class);
            intentRefresh.setAction(ACTION_REFRESH);
            PendingIntent pending = PendingIntent.getBroadcast(context, 0, intentRefresh, PendingIntent.FLAG_UPDATE_CURRENT);
            widget.setOnClickPendingIntent(R.id.refresh, pending);

            new CollectionViewBuilder(context, widget, widgetId, R.id.stack, AdapterService.class)
                    .onItemClick(ArticleStackWidgetProvider.class, ACTION_LISTITEM_CLICK)
                    .emptyView(R.id.loading)
                    .build();

            return widget;
        }

    }
}
