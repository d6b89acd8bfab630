package com.lanviro.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.miritix.app.App;
import com.miritix.ui.CmsApp;

/**
 * Base of the row factories of the collection widgets: keeps the context and widget id, gives
 * one row type with stable ids, and loads row images.
 */
@TargetApi(11)
public abstract class BaseWidgetAdapter implements RemoteViewsService.RemoteViewsFactory {

    private final Context context;
    private final int widgetId;

    public BaseWidgetAdapter(Context context, int widgetId) {
        this.context = context;
        this.widgetId = widgetId;
    }

    public Context getContext() {
        return context;
    }

    public int getWidgetId() {
        return widgetId;
    }

    /**
     * Loads the image at url into the row's image view; rows are built off the UI thread, so the
     * load waits. A failed load leaves the view as it is.
     */
    protected void loadImage(RemoteViews row, int viewId, String url) {
        try {
            // get() blocks until the image arrives, so this must run off the main thread.
            Bitmap bitmap = CmsApp.imageLoader(context).load(url).get();
            if (bitmap != null) {
                row.setImageViewBitmap(viewId, bitmap);
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed, so one bad image never stops the row from being
            // built.
            App.log().warn(this, e);
        }
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public RemoteViews getLoadingView() {
        // null makes the widget host use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Every row uses the same kind of layout.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // A row's id is its position, and hasStableIds reports true.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
