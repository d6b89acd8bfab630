/*
 * Fills a caller-supplied RemoteViews with a collection view backed by the service class given as
 * adapter, plus an optional empty view and item-click template. The fluent setters only record
 * values, and build applies them all at once to the same RemoteViews it returns.
 */
package com.lanviro.widgets;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

@TargetApi(11)
public class CollectionViewBuilder {

	private String itemClickAction;
	private Intent listItemClickIntent;
	private int widgetId=-1;
	private int viewId=-1;
	private int emptyViewId=-1;
	private Class<?> adapter;
	private RemoteViews remoteViews;
	private Context context;
	
	public CollectionViewBuilder(Context context, RemoteViews views, int widgetId, int viewId, Class<?> adapter) {
		this.context = context;
		this.widgetId = widgetId;
		this.viewId = viewId;
		this.adapter = adapter;
		this.remoteViews = views;
	}

	public RemoteViews build() {
		
		// Set up the intent that points to the adapter service.
	    // Put it into an Uri so each intent is different. 
	    Intent collectionViewIntent = new Intent(context, adapter);
	    collectionViewIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
	    // Intent equality ignores extras, so using the intent's own URI as its data keeps adapters
	    // for different widget ids from being treated as the same intent.
	    collectionViewIntent.setData(Uri.parse(collectionViewIntent.toUri(Intent.URI_INTENT_SCHEME)));
	    // An empty view is set below only for a positive id, so the -1 default leaves it out.
	    remoteViews.setRemoteAdapter(widgetId, viewId, collectionViewIntent);
	    
	     // Sets the empty view to be displayed when the collection has no items.
	    if(emptyViewId > 0)
	    	remoteViews.setEmptyView(viewId, emptyViewId);
	    
	    if (listItemClickIntent!= null) {
	    	listItemClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
	    	// The same unique-data step gives each widget id its own PendingIntent even though
	    	// request code 0 is shared; FLAG_UPDATE_CURRENT refreshes the extras of one that
	    	// already exists.
	    	listItemClickIntent.setData(Uri.parse(listItemClickIntent.toUri(Intent.URI_INTENT_SCHEME)));
	    	// Set up the template PendingIntent that will be filled in by individual items. 
	    	 remoteViews.setPendingIntentTemplate(viewId,
	    			 PendingIntent.getBroadcast(context, 0, listItemClickIntent, PendingIntent.FLAG_UPDATE_CURRENT));
	    }
	    // Returns the same object that was passed in, now changed.
	    return remoteViews;
		
	}

	public Context context() {
		return context;
	}

	public CollectionViewBuilder context(Context context) {
		this.context = context;
		return this;
	}

	public int widgetId() {
		return widgetId;
	}

	public CollectionViewBuilder widgetId(int widgetId) {
		this.widgetId = widgetId;
		return this;
	}

	public int view() {
		return viewId;
	}

	public CollectionViewBuilder view(int viewId) {
		this.viewId = viewId;
		return this;
	}

	public Class<?> adapter() {
		return adapter;
	}

	public CollectionViewBuilder adapter(Class<?> adapter) {
		this.adapter = adapter;
		return this;
	}

	public RemoteViews remoteViews() {
		return remoteViews;
	}

	public CollectionViewBuilder remoteViews(RemoteViews remoteViews) {
		this.remoteViews = remoteViews;
		return this;
	}

	public int emptyView() {
		return emptyViewId;
	}

	public CollectionViewBuilder emptyView(int emptyViewId) {
		this.emptyViewId = emptyViewId;
		return this;
	}

	public CollectionViewBuilder onItemClick(Class<?> receiver, String action) {
	
		// Uses the context held at call time, so call context(...) first if replacing it; build
		// later adds the widget id and data.
		listItemClickIntent = new Intent(this.context, receiver);
		listItemClickIntent.setAction(action);
		
		return this;
	}
}
