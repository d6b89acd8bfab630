/*
 * Builds the SDK's image cache from the configuration and hands it out; initCache replaces the
 * whole cache with a new one.
 */
package com.ibm.mce.sdk.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.ibm.mce.sdk.util.media.FileSystemLruImageCache;
import com.ibm.mce.sdk.util.media.InMemoryLruImageCache;
import com.ibm.mce.sdk.util.media.MediaCache;

/**
 * The SDK's image cache, built from the configuration: an in-memory level and a file level.
 */
public class MediaManager {

    public interface OnImageLoadTask {

        void imageLoaded(String url, Bitmap bitmap);

        void imageLoadFailed(String url);
    }

    /**
     * Starts as a cache with no levels, so getImageCache never returns null, even before
     * initCache.
     */
    private static MediaCache imageCache = new MediaCache();

    /**
     * Levels are added in-memory first, then file. If both are turned off, the new cache has no
     * levels.
     */
    public static synchronized void initCache(Context context, MceSdkConfiguration configuration) {
        MediaCache cache = new MediaCache();
        if (configuration.isUseInMemoryImageCache()) {
            // The megabyte setting becomes bytes: the default 20 gives 20,971,520.
            cache.addCacheLevel(new InMemoryLruImageCache(configuration.getInMemoryImageCacheCapacityInMB() * 1024 * 1024));
        }
        if (configuration.isUseFileImageCache()) {
            cache.addCacheLevel(new FileSystemLruImageCache(context,
                    configuration.getFileImageCacheCapacityInMB() * 1024L * 1024L));
        }
        imageCache = cache;
    }

    public static synchronized MediaCache getImageCache() {
        return imageCache;
    }
}
