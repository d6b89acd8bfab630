/*
 * Chains image caches in the order they were added, reading through them level by level and
 * copying a hit into every earlier level so later lookups find it sooner. With nonPersistent set,
 * reads and writes skip persistent levels and stop after the first non-persistent one.
 */
package com.ibm.mce.sdk.util.media;

import android.graphics.Bitmap;

import com.ibm.mce.sdk.util.Logger;

import java.util.LinkedList;
import java.util.List;

/**
 * @exclude
 */
public class MediaCache {

	private static final String TAG = "MediaManager.MediaCache";
	
	private List<ImageCache> cacheLevels = new LinkedList<ImageCache>();

	public MediaCache() {
	}

	public void addCacheLevel(ImageCache cache) {
		cacheLevels.add(cache);
	}

	public Bitmap getImage(String url, boolean nonPersistent) {
		Bitmap image = null;
		int level = 0;
		for(ImageCache cache : cacheLevels) {
			if(!cache.isPersistent() || !nonPersistent) {
				image = cache.getImage(url);
				if(image != null) {
					break;
				}
			}
			if(nonPersistent && !cache.isPersistent()) {
				break;
			}
			level++;
		}
		if(image == null) {
			Logger.d(TAG, "Image " + (nonPersistent ? "non-persistent " : "") + "cache miss for " + url);
			return null;
		}
		
		// level counts every level passed before the hit, so a hit at level 2 is stored into
		// levels 0 and 1.
		Logger.d(TAG, "Image " + (nonPersistent ? "non-persistent " : "") + "cache hit (level " + level + ") for " + url);
		
		for(int i = 0; i < level; i++) {
			ImageCache cache = cacheLevels.get(i);
			cache.storeImage(url, image);
		}
		
		return image;
	}

	public boolean storeImage(String url, Bitmap image, boolean nonPersistent) {
		boolean stored = false;
		boolean keepGoing = true;
		for(ImageCache cache : cacheLevels) {
			if(keepGoing) {
				// Levels that already hold the URL are skipped, and the result is true if any
				// level accepted the image.
				if((!cache.isPersistent() || !nonPersistent) && !cache.hasImage(url)) {
					boolean cacheStored = cache.storeImage(url, image);
					stored = stored || cacheStored;
				}
			}
			if(nonPersistent && !cache.isPersistent()) {
				keepGoing = false;
			}
		}
		return stored;
	}
}
