/*
 * Holds bitmaps in memory under a byte budget and evicts the least recently used entries when a
 * store goes over it. storeImage measures the bitmap, adjusts the running size through
 * updateCapacity and then takes keys from the LruOrder until the total fits, while getImage
 * refreshes a key's recency.
 */
package com.ibm.mce.sdk.util.media;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;

import com.ibm.mce.sdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * @exclude
 */
public class InMemoryLruImageCache implements ImageCache {

	private static final String TAG = "MediaManager.ImageCacheInMemory";
	
	private static final int MB = 1024 * 1024;

	private Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private LruOrder<String> lruOrder = new LruOrder<String>();
	private int capacity;
	/**
	 * Running byte total of the cached bitmaps, compared against capacity, which is also in bytes.
	 */
	private int size = 0;

	public InMemoryLruImageCache(int capacity) {
		this.capacity = capacity;
	}

	private String getAllocationStatusString() {
		return "[" + (size / MB) + "MB / " + (capacity / MB) + "MB]";
	}

	private int getImageAllocationSize(Bitmap bitmap) {
		if(bitmap == null) {
			return 0;
		}
		// From KitKat the whole backing buffer is counted, which can exceed the pixel bytes when a
		// bitmap reuses a larger buffer.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return getNewBitmapAllocationSize(bitmap);
		}
		else {
			return getOldBitmapAllocationSize(bitmap);
		}
	}

	@TargetApi(19)
	private int getNewBitmapAllocationSize(Bitmap bitmap) {
		return bitmap.getAllocationByteCount();
	}

	private int getOldBitmapAllocationSize(Bitmap bitmap) {
		return bitmap.getByteCount();
	}

	private void updateCapacity(int increase) {
		int megabytes = (increase / MB);

		Logger.d(TAG, ((increase > 0) ? "Allocating " : "Deallocating ") + megabytes + "MB. Status: " + getAllocationStatusString());
		size += increase;
		Logger.d(TAG, "Allocation status after: " + getAllocationStatusString());
	}

	@Override
	public Bitmap getImage(String url) {
		// Only reorders URLs already tracked, so a miss leaves the order unchanged.
		lruOrder.used(url);
		return cache.get(url);
	}

	@Override
	public boolean hasImage(String url) {
		return cache.containsKey(url);
	}

	@Override
	public boolean isPersistent() {
		return false;
	}

	@Override
	public boolean storeImage(String url, Bitmap image) {
		int increase = getImageAllocationSize(image);
		if(increase > capacity) {
			Logger.d(TAG, "Image too big: " + url + " (" + (increase / MB) + " / " + (capacity / MB) + ")");
			return false;
		}
		// Storing an existing URL again replaces the bitmap and takes off the old one's size
		// before adding the new size.
		Bitmap oldImage = cache.put(url, image);
		lruOrder.add(url);
		Logger.d(TAG, "Image stored in cache: " + url);
		updateCapacity(increase - getImageAllocationSize(oldImage));
		// Example: capacity 10 MB holding an 8 MB entry; storing 4 MB gives 12 MB, so the older
		// entry is removed and 4 MB remain. The new URL sits at the most recent end and, being no
		// larger than the capacity, it stays once the older entries are gone.
		while(size > capacity) {
			String url2 = lruOrder.removeLeastRecentlyUsed();
			image = cache.remove(url2);
			if(image != null) {
				increase = getImageAllocationSize(image);
				Logger.d(TAG, "Removing cache image: " + url2);
				updateCapacity(increase * (-1));
			}
		}
		return true;
	}

}
