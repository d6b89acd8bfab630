/*
 * Image downloader that follows HTTP redirects by hand, so that each redirect's Set-Cookie header
 * is sent as the Cookie header of the next request. Every connection uses the HTTP cache, and
 * cache-only loads add a Cache-Control header. A final status of 400 or above returns null instead
 * of a response.
 */
package com.miritix.ui;

import android.content.Context;
import android.net.Uri;

import com.miritix.HttpUtil;
import com.miritix.app.App;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.UrlConnectionDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

//Custom Image Downloader
public class ImageDownloader extends UrlConnectionDownloader {
	private static final int MAX_REDIRECTS = 3;
	private Context context;
	
	public ImageDownloader(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected HttpURLConnection openConnection(Uri path) throws IOException {
		// Automatic redirects are switched off on each connection, so load sees every redirect
		// response and its cookies.
		HttpURLConnection.setFollowRedirects(true);
		HttpURLConnection connection = super.openConnection(path);
		connection.setInstanceFollowRedirects(false);
		return connection;
	}

	// Follows cookie based redirects, passing the cookie on
	// This method also injects MAXAGE cache header
	@Override
	public Downloader.Response load(Uri uri, boolean localCacheOnly) throws IOException {
		App.log().debug(this, "loading image: %s", uri);
		HttpURLConnection conn = openConnection(uri);
		conn.setUseCaches(true);
		if (localCacheOnly) {
			conn.setRequestProperty("Cache-Control", "only-if-cached;max-age=2147483647");
		}
		int responseCode = conn.getResponseCode();
		int redirectCount = 0;
		// Allows the first request plus up to three followed redirects. Location is resolved
		// against the current URL, so relative locations work too.
		while (HttpUtil.isRedirect(responseCode) && redirectCount < MAX_REDIRECTS) {
			String location = conn.getHeaderField("Location");
			App.log().debug(this, "following redirect: %s", location);

			String cookies = conn.getHeaderField("Set-Cookie");
			conn = openConnection(Uri.parse(new URL(conn.getURL(), location).toString()));
			conn.setRequestProperty("Cookie", cookies);
			conn.setUseCaches(true);
			if (localCacheOnly) {
				conn.setRequestProperty("Cache-Control", "only-if-cached;max-age=2147483647");
			}
			responseCode = conn.getResponseCode();
			redirectCount++;
			// Throws only when the third redirect still answers with a redirect.
			if (redirectCount >= MAX_REDIRECTS && HttpUtil.isRedirect(responseCode)) {
				throw new IOException("" + responseCode + " too many redirects");
			}
		}
		// Error statuses disconnect and return null rather than a response that wraps an error
		// stream.
		if (responseCode >= 400) {
			conn.disconnect();
			return null;
		}

		return new Downloader.Response(conn.getInputStream(), false);
	}

}
