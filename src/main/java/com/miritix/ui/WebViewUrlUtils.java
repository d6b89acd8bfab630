/*
 * Decides whether a URL loaded in a web view should leave it for another app, and if so launches
 * that app and reports the URL as consumed. Mail links use a send intent, a fixed set of schemes
 * and hosts open with a view intent, and two app-specific links are rewritten to the app's own
 * scheme, opened only if some activity resolves them, and otherwise replaced by the app's store
 * page.
 */
package com.miritix.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import app.StringUtils;

import com.miritix.app.App;

import java.util.List;

public class WebViewUrlUtils {

	/**
	 * Forwards certain urls to native apps
	 * @param url the url
	 * @param context the app context
	 * @return true if the url has been consumed, false otherwise
	 */
	public static boolean forwardToNativeApp(String url, Context context) {

		// Any exception, such as a failed startActivity or substring, is logged and the method
		// falls through to return false so the web view keeps the URL.
		try {

			App.log().debug(WebViewUrlUtils.class, "%s", url);

			if (StringUtils.isEmpty(url))
				return false;

			//handle mailto:
			if (url.startsWith("mailto:")) {
				final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
				context.startActivity(intent);
				return true;
			} else if (url.startsWith("market://details") // google play
					|| url.contains("play.google.com/store") // google play
					|| url.startsWith("tel:") || url.startsWith("callto:") || url.startsWith("wtai:") // phone
					|| url.startsWith("sms:") // sms
					|| url.startsWith("geopoint:") // geo
					|| url.startsWith("gtalk:") // google talk
					|| url.startsWith("https://project.example/Submissions/")
					) {

				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				context.startActivity(intent);
				return true;

			} else if (url.contains("soundcloud")) {

				String soundcloudURL = "soundcloud://sounds:";
				final int startIndexSounds = url.indexOf("tracks:");
				final int endIndexSounds = url.indexOf("#");
				// Skips "tracks:" plus one more character and stops before "#": for
				// "a?tracks:/42#x" the id is "42"; a URL lacking either marker throws here.
				soundcloudURL += url.substring(startIndexSounds + "tracks:".length() + 1, endIndexSounds);
				final Intent soundcloudIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(soundcloudURL));
				checkIfAppIsInstalled(soundcloudIntent, context, "market://details?id=com.soundcloud.android");
				return true;

			} else if (url.contains("scheme=fb;package=com.facebook.katana;")) {
				// Every occurrence of "intent" is replaced, turning an intent: URI into the fb
				// scheme.
				final String fb = url.replace("intent", "fb");
				final Intent fbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fb));
				checkIfAppIsInstalled(fbIntent, context, "market://details?id=com.facebook.katana");

				return true;
			}

		} catch (Exception e) {
			App.log().error(WebViewUrlUtils.class, e);
		}
		return false;
	}

	private static void checkIfAppIsInstalled(final Intent fbIntent, final Context context, final String appMarketUri) {
		final PackageManager manager = context.getPackageManager();
		// A non-empty list means at least one installed activity can handle the intent.
		final List<ResolveInfo> info = manager.queryIntentActivities(fbIntent, 0);
		if (info != null && info.size() > 0)
			context.startActivity(fbIntent);
		else {

			//send to market
			final Uri uri = Uri.parse(appMarketUri);
			context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
	}
}
