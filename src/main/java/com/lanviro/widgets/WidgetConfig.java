/*
 * Holds widget-side settings, chiefly which CMS category counts as top stories, and offers helpers
 * that open articles or categories in a new task through WidgetIntents. topStories resolves that
 * category lazily and registers a placeholder when the id matches nothing. On that first
 * resolution it also subscribes to collection updates, so a refreshed first page of the
 * top-stories collection sends ArticleStackWidgetProvider's refresh broadcast.
 * setTopStoriesCategoryId must be called before the first topStories call, since the result is
 * cached.
 */
package com.lanviro.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.EventBus;

import com.miritix.app.App;
import com.miritix.cms.CmsCategory;
import com.miritix.cms.CmsEvents;
import com.miritix.ui.CmsApp;
import com.lanviro.widgets.articles.ArticleStackWidgetProvider;

public class WidgetConfig {
	
	private static WidgetConfig _instance;
	
	public final static String EXTRA_ARTICLE_ID  = "articleId";
	public final static String EXTRA_CATEGORY= "category";
	private CmsCategory topStoriesCat;

	String topStoriesCategoryId;

	public String getTopStoriesCategoryId() {
		return topStoriesCategoryId;
	}

	public void setTopStoriesCategoryId(String topStoriesCategoryId) {
		this.topStoriesCategoryId = topStoriesCategoryId;
	}
	
	public WidgetConfig() {
		// Every construction replaces the shared instance, so instance() returns whichever object
		// was built last.
		_instance = this;
	}
	
	public CmsCategory topStories(){
		// The listener is registered only inside this null check, so it is added once per cached
		// category, not once per call.
		if(topStoriesCat == null){
			topStoriesCat = CmsApp.config().category(topStoriesCategoryId);
			if(topStoriesCat == null){
				//create a dummy category
				topStoriesCat = new CmsCategory();
				topStoriesCat.setUrl(CmsApp.config().getSiteName() + "/TopStories");
	            
				CmsApp.config().addCategory(topStoriesCat);
				App.log().debug(this, "widget config.topStoriesCategoryId isnt set to a valid category "+topStoriesCategoryId);
			} else {
				App.log().debug(this, "widget config.topStoriesCategoryId "+topStoriesCategoryId);	
			}
			App.events().on(CmsEvents.ArticleCollection.Updated, new EventBus.Listener<CmsEvents.ArticleCollection.UpdateEventArgs>(){
				@Override
				public void onEvent(String eventName, CmsEvents.ArticleCollection.UpdateEventArgs args) {
					App.log().debug(this,"Collection Change: %s: %s",args.collectionID,CmsApp.config().category(args.collectionID));
					//we are only concerned with TopStories category
					CmsCategory cat = CmsApp.config().category(args.collectionID);
					if(cat != null && topStoriesCategoryId.equals(cat.getId())){
						// A null page number counts as the first page; later pages do not refresh
						// the widget.
						if(args.collection.getPageNo() == null || (args.collection.getPageNo() != null && args.collection.getPageNo() == 1)){
							Intent updateIntent = new Intent(App.instance(), ArticleStackWidgetProvider.class);
					        updateIntent.setAction(ArticleStackWidgetProvider.ACTION_REFRESH);
							App.instance().sendBroadcast(updateIntent);	
						}
					}
				}
			});
		}
		return topStoriesCat;
	}

	public static WidgetConfig instance() {
		WidgetConfig instance;
		if(_instance != null){
			instance = _instance; 
		} else {
			instance = new WidgetConfig();
			_instance = instance;
		}
		return instance;
	}

	public static void openArticle(Context ctx, String id){
		Bundle extras = new Bundle();
		extras.putString(EXTRA_ARTICLE_ID, id);
		WidgetConfig.navigateTo(ctx,WidgetIntents.ACTION_VIEW_ARTICLE,extras);
	}
	public static void openCategory(Context ctx, String category, String articleId){
		Bundle extras = new Bundle();
		// Uses WidgetIntents' keys, not this class's EXTRA_CATEGORY, because WidgetIntents reads
		// categoryId when it handles the intent.
		extras.putString(WidgetIntents.EXTRA_CATEGORY, category);
		extras.putString(WidgetIntents.EXTRA_ARTICLE_ID, articleId);
		WidgetConfig.navigateTo(ctx,WidgetIntents.ACTION_VIEW_CATEGORY,extras);
	}
	public CmsCategory getTopStories() {
		return topStories();
	}
	public static void navigateTo(Context ctx, String action){
		navigateTo(ctx,action,null);
	}
	public static void navigateTo(Context ctx, String action, Bundle extras){
		// The helpers in this class always pass newTask as true.
		WidgetIntents.navigateTo(ctx, action, extras, true);
	}
}
