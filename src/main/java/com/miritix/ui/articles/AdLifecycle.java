/*
 * Collects view and ad URL pairs through the chainable addZone and, on the first resume only,
 * creates a sticky bottom banner ad in each view whose URL is non-empty.
 */
package com.miritix.ui.articles;

import android.view.View;

import app.StringUtils;
import app.lifecycle.SimpleLifecycle;
import app.lifecycle.UiLifecycleController;

import com.miritix.ads.AdManager;

import java.util.ArrayList;

public class AdLifecycle extends SimpleLifecycle {

	private ArrayList<ViewZone> viewZones;
	boolean adsLoaded = false;

	static class ViewZone {
		final View view;
		final String url;

		public ViewZone(final View view, final String url) {
			this.view = view;
			this.url = url;
		}
	}

	@Override
	public void onResume(final UiLifecycleController controller) {
		super.onResume(controller);
		if (!adsLoaded) {
			// Set before the loop so later resumes never load ads again; zones added after the
			// first resume get none.
			adsLoaded = true;
			if (viewZones != null && viewZones.size() > 0) {
				for (ViewZone zone : viewZones) {
					if (StringUtils.isNotEmpty(zone.url)) {
						AdManager.createStickyBannerAd(zone.view, zone.url, "Bottom");
					}
				}
			}
		}
	}

	public AdLifecycle addZone(View view, String url) {
		if (viewZones == null) {
			viewZones = new ArrayList<>();
		}
		viewZones.add(new ViewZone(view, url));
		return this;
	}
}
