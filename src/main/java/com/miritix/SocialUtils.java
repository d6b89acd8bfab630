/*
 * Builds plain-text share intents and shows a chooser for them. The message joins the subject, the
 * title and the link with its "isapp" query parameter removed, then ends with an attribution line
 * naming the source or the app name.
 */
package com.miritix;

import android.content.Context;
import android.content.Intent;

import app.StringUtils;

import com.miritix.app.App;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class SocialUtils {
    static private final String TAG = "SocialUtils";
    static private final String IS_APP = "isapp";

    static public void shareItem(Context ctx, String subject, String href, String title, String source) {
        ctx.startActivity(Intent.createChooser(shareIntent(subject, href, title, source), "Share via"));
    }

    static public Intent shareIntent(String subject, String href, String title, String source) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");

        String msg = "";
        if (StringUtils.isNotEmpty(subject)) {
            msg += subject + "\n\n";
            i.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (StringUtils.isNotEmpty(title)) {
            msg += title + "\n\n";
        }

        if (StringUtils.isNotEmpty(href)) {
            href = removeQueryParamsFromUrl(href, Collections.singleton(IS_APP));
            msg += href;
        }
        msg += String.format("\n\nshared via %s", String.format("@%s", StringUtils.isNotEmpty(source) ? source : App.appName()));

        i.putExtra(android.content.Intent.EXTRA_TEXT, msg);
        return i;
    }

    static public String removeQueryParamsFromUrl(String href, Set<String> queryParams) {
        // Empty input yields an empty string, so callers never get null back.
        if (StringUtils.isEmpty(href)) {
            return "";
        }

        try {
            URL u = new URL(href);

            String query = u.getQuery();
            if (StringUtils.isEmpty(query)) {
                return href;
            }

            // keep only the parameters whose name is not in queryParams
            String[] parts = query.split("&");
            List<String> kept = new ArrayList<>();
            for (String el : parts) {
                // A parameter's name is the text before its first "="; a parameter with no "=" is
                // compared whole.
                if (!queryParams.contains(el.split("=")[0])) {
                    kept.add(el);
                }
            }
            // If every parameter is removed, the URL still ends with a bare "?".
            query = "?" + StringUtils.join("&", kept);

            // Rebuilding from protocol, host, port and path plus query drops any fragment and user
            // info; a port of -1 means none is written.
            u = new URL(u.getProtocol(), u.getHost(), u.getPort(), u.getPath() + query);

            return u.toString();
        } catch (MalformedURLException ue) {
            ue.printStackTrace();
            // A malformed URL is returned unchanged.
            return href;
        }
    }
}
