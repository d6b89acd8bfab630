package com.ibm.mce.sdk.util.media;

import android.graphics.Bitmap;

/**
 * One level of the media cache.
 */
public interface ImageCache {

    Bitmap getImage(String url);

    boolean hasImage(String url);

    boolean isPersistent();

    /**
     * The result tells whether this level stored the image.
     */
    boolean storeImage(String url, Bitmap image);
}
