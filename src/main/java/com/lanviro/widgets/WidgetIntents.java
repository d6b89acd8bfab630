/*
 * Acts as a pass-through activity. The static helpers start an activity by implicit action, and
 * when this activity receives one of the three view actions, onCreate opens the matching screen
 * through FragmentViewActivity.Builder and finishes at once. Extras carry the article and category
 * ids under the keys defined here.
 */
package com.lanviro.widgets;

import com.miritix.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.articles.ArticleViewManager;
import com.miritix.ui.articles.ArticleViewPager;
import com.evsalin.WeatherTabs;

public class WidgetIntents extends Activity {
	
	public static final String ACTION_VIEW_CATEGORY = "com.miritix.action.ACTION_VIEW_CATEGORY";
	
	public static final String ACTION_VIEW_ARTICLE = "com.miritix.action.ACTION_VIEW_ARTICLE";

	public static final String ACTION_VIEW_WEATHER = "com.miritix.action.ACTION_VIEW_WEATHER";
	
	public final static String EXTRA_CATEGORY = "categoryId";

	public final static String EXTRA_ARTICLE_ID = "articleId";
	

	public static void navigateTo(Context ctx, String action, Bundle extras){
		WidgetIntents.navigateTo(ctx, action, extras, false);
	}
	public static void navigateTo(Context ctx, String action, Bundle extras, boolean newTask){
		 Intent intent = new Intent();
		 intent.setAction(action);
		 if(newTask){
			 // NEW_TASK is required when starting from a non-activity context such as a widget's;
			 // CLEAR_TOP brings an existing instance of the target forward, dropping the
			 // activities above it.
			 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 }
		 if(extras != null){
			 intent.putExtras(extras);
		 }
		 // The intent has no component, so it resolves to whichever activity declares this action.
		 ctx.startActivity(intent);
	}
	public static void openArticle(Context ctx, String id){
		Bundle extras = new Bundle();
		extras.putString(EXTRA_ARTICLE_ID, id);
		WidgetIntents.navigateTo(ctx,ACTION_VIEW_ARTICLE,extras);
	}
	public static void openCategory(Context ctx, String category, String articleId){
		Bundle extras = new Bundle();
		extras.putString(EXTRA_CATEGORY, category);
		extras.putString(EXTRA_ARTICLE_ID, articleId);
		WidgetIntents.navigateTo(ctx,ACTION_VIEW_CATEGORY,extras);
	}
	
	public static void broadcast(String action){
		Intent intent = new Intent(action);
		// The broadcast carries only the action and is sent from the application context.
		App.instance().sendBroadcast(intent);
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.log().debug(this,getIntent().getAction());
		App.log().debug(this,""+getIntent());
		App.log().debug(this,getIntent().toUri(0));
		
		String icon = "";
		try{
			// Fetching the icon can create the placeholder top-stories category and its listener
			// as a side effect; any failure is logged and leaves the icon empty.
			icon = WidgetConfig.instance().getTopStories().getSection().getLogo();
		}catch (Exception e) {
			App.log().error(this, e);
		}
		
		String action = getIntent().getAction();
		if(ACTION_VIEW_ARTICLE.equals(action)){
	
			new FragmentViewActivity.Builder()
			.setFragmentClass(ArticleViewManager.getArticleViewClass())
			.setArgs(new ArticleViewManager.Builder()
			.articleId(getIntent().getStringExtra(EXTRA_ARTICLE_ID))
			.setStandAlone(true)
			.bundle())
			.setIcon(icon)
			.start(this);

			
		} else if(ACTION_VIEW_CATEGORY.equals(action)){
			new FragmentViewActivity.Builder()
			.setFragmentClass(ArticleViewPager.class)
			.setArgs(new ArticleViewPager.Builder().setCategory(getIntent().getStringExtra(EXTRA_CATEGORY))
					.setSelected(getIntent().getStringExtra(EXTRA_ARTICLE_ID))
					.bundle())
			.setIcon(icon)
			.start(this);
		} else if(ACTION_VIEW_WEATHER.equals(action)){
			
		
			// The weather screen is started without an icon or arguments.
			new FragmentViewActivity.Builder()
			.setFragmentClass(WeatherTabs.class).start(this);
			
			

			
		} else {
			Ui.toast("No handler for Intent: "+action);
		}
		// Runs for every action, including unhandled ones, so this activity never stays on screen.
		finish();
	}
}
