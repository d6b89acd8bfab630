/*
 * Provides the fragment class and arguments for keyword listing screens through a swappable Api
 * object. The default builds KeywordSearchView arguments.
 */
package com.miritix.ui.articles;

import android.os.Bundle;

import com.miritix.services.Article;

public class KeywordSettings
{

	static Api _instance = new Api()
	{

		@Override
		public Bundle listingViewArgs(String site, String keyword, Article article)
		{
			// The site argument is stored as the group, so the builder's site keeps its default of
			// news.
			return new KeywordSearchView.Builder()
			       .group(site)
			       .keyword(keyword)
			       .bundle();
					
		}

		@Override
		public Class listingViewClass()
		{
			return KeywordSearchView.class;
		}
		
	};
	
	public static Api instance()
	{
		return _instance;
	}
	
	/**
	 * Replaces the Api for every later call to instance().
	 */
	public static void setInstance(Api api){
		_instance = api;
	}
	
	public interface Api
	{
		Bundle listingViewArgs(String site, String keyword, Article article);
		
		Class listingViewClass();
	}

}
