/*
 * Downloads images over HTTP, decoding them at a reduced sample size when target dimensions are
 * given, and puts them into the shared media cache. loadImage queues the work on one background
 * thread so loads run one after another. loadImageInCurrentThread checks every cache level first,
 * downloads on a miss, stores the result and then reports success or failure to the callback. Each
 * download opens the URL twice: once to read only the image bounds and once to decode the pixels.
 */
package com.ibm.mce.sdk.util.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import com.ibm.mce.sdk.api.MediaManager;
import com.ibm.mce.sdk.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * @exclude
 */
public class MediaLoader {

	private static final Executor LOAD_EXECUTOR = Executors.newSingleThreadExecutor();

	private static int calculateInSampleSize(String url, int requiredWidth, int requiredHeight) throws IOException {
		URL imageUrl = new URL(url);
		HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();
		BitmapFactory.Options options = new BitmapFactory.Options();
		try {
			connection.setDoInput(true);
			connection.setInstanceFollowRedirects(true);
			connection.connect();
			InputStream is = connection.getInputStream();
			try {
			    // Fills only the width and height into options without allocating pixels.
			    options.inJustDecodeBounds = true;
			    BitmapFactory.decodeStream(is, null, options);
			} finally {
				is.close();
			}
		} finally {
			connection.disconnect();
		}
	    int sampleSize = 1;
	    // -1 for either dimension means no target, so the image is decoded at full size.
	    if(requiredHeight != -1 && requiredWidth != -1) {
	    	int h;
	    	int w;
	    	// Pairs the image's longer side with the larger requested side, so a landscape image
	    	// aimed at a portrait target is measured as if rotated.
	    	if(requiredHeight > requiredWidth) {
	    		h = Math.max(options.outHeight, options.outWidth);
	    		w = Math.min(options.outHeight, options.outWidth);
	    	}
	    	else {
	    		h = Math.min(options.outHeight, options.outWidth);
	    		w = Math.max(options.outHeight, options.outWidth);
	    	}
	    	if(h > requiredHeight || w > requiredWidth) {
	    		int halfHeight = h / 2;
	    		int halfWidth = w / 2;
	    		// Example: a 4000x3000 image with a target 1000 wide and 500 high gives h=3000,
	    		// w=4000 and halves 1500 and 2000; at 1 both exceed, so it doubles to 2; at 2,
	    		// 1000 is not above 1000, so 2 is returned and the decode is 2000x1500.
	    		while((halfHeight / sampleSize) > requiredHeight && (halfWidth / sampleSize) > requiredWidth) {
	    			sampleSize *= 2;
	    		}
	    	}
	    }
	    return sampleSize;
	}

	private static Bitmap getBitmapFromURL(String src, int requiredWidth, int requiredHeight) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			int sampleSize = calculateInSampleSize(src, requiredWidth, requiredHeight);
			options.inSampleSize = sampleSize;
			options.inJustDecodeBounds = false;
			URL imageUrl = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();
			try {
				connection.setDoInput(true);
				connection.setInstanceFollowRedirects(true);
				connection.connect();
				InputStream is = connection.getInputStream();
				try {
					Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
					Logger.d("MediaManager", "Downloaded image: " + bitmap);
					return bitmap;
				} finally {
					is.close();
				}
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			Logger.e("MediaManager", "Failed to download image from " + src, e);
			return null;
		}
	}

	public static void loadImage(final String url, final Point requiredDimensions, final MediaManager.OnImageLoadTask onImageLoadTask) {

		LOAD_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				MediaLoader.loadImageInCurrentThread(url, requiredDimensions, onImageLoadTask);
			}
		});
	}

	public static void loadImageInCurrentThread(String url, Point requiredDimensions, MediaManager.OnImageLoadTask onImageLoadTask) {
		Logger.d("MediaManager", "Loader getting " + url);
		Bitmap bitmap = MediaManager.getImageCache().getImage(url, false);
		if(bitmap == null) {
			Logger.d("MediaManager", "Loader couldn't find stored image in cache for  " + url);
			bitmap = getBitmapFromURL(url, requiredDimensions != null ? requiredDimensions.x : -1, requiredDimensions != null ? requiredDimensions.y : -1);
			MediaManager.getImageCache().storeImage(url, bitmap, false);
			Logger.d("MediaManager", "Image downloaded from " + url);
		}
		else {
			Logger.d("MediaManager", "Loader found stored image in cache for " + url);
		}
		if(onImageLoadTask != null) {
			if(bitmap != null) {
				onImageLoadTask.imageLoaded(url, bitmap);
			}
			else {
				onImageLoadTask.imageLoadFailed(url);
			}
		}
	}
}
