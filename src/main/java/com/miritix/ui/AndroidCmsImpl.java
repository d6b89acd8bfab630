/*
 * Supplies the Cms overrides for Android. Most of them forward to CmsApp.config(), App or Ui, so
 * changing those sources changes what Cms sees. stripHtmlTags uses the platform Html parser, and
 * getServiceCache returns a cache held by this object.
 */
package com.miritix.ui;

import android.text.Html;

import app.EventBus;

import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.cache.AndroidRestCache;
import com.miritix.cms.Cms;
import com.miritix.cms.CmsSection;
import com.miritix.rest.Cache;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The CMS implementation for android. The android 24 SDK required an Android platform specific implementation of {@link com.miritix.cms.Cms}
 * to run against our CMS /framework backend.
 */
public class AndroidCmsImpl extends Cms {

	/**
	 * Created once for each instance, and every getServiceCache call returns this same
	 * AndroidRestCache, so all callers share it.
	 */
	AndroidRestCache cache = new AndroidRestCache();
			
	@Override
	public boolean isDebug() {
		return App.isDebug();
	}

	@Override
	public String getSvcUrl() {
		return CmsApp.config().svcUrl();
	}

	@Override
	public String getServiceUsername() {
		return CmsApp.config().serviceUsername();
	}

	@Override
	public String getServicePassword() {
		return CmsApp.config().servicePassword();
	}

	@Override
	public String getAppVersionName() {
		return CmsApp.config().versionName();
	}

	@Override
	public ObjectMapper getJsonMapper() {
		return App.instance().getJsonMapper();
	}

	@Override
	public String getSiteName() {
		return CmsApp.config().getSiteName();
	}

	@Override
	public String getSearchSiteFilter() {return CmsApp.config().getSearchSiteFilter(); }

	@Override
	public boolean isOnline() {
		return App.isOnline();
	}
	
	@Override
	public String stripHtmlTags(String input) {
		// Html.fromHtml parses the markup and entities, and toString keeps only the text, for
		// example "<b>A</b> &amp; B" becomes "A & B".
		return Html.fromHtml(input).toString();
	}
	
	@Override
	public EventBus events() {
		return App.events();
	}
			
	@Override
	public void runOnBackgroundThread(Runnable runnable) {
		Ui.runOnBackgroundThread(runnable);
	}
	
	@Override
	public Cache getServiceCache() {
		return cache;
	}

	@Override
	public CmsSection section(String key) {
		// Section lookup goes to the current CmsApp config on every call, and nothing is cached
		// here.
		return CmsApp.config().section(key);
	}
}
