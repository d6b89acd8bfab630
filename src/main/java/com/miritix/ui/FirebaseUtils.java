/*
 * Submits an article to Firebase App Indexing by title and URL. The update runs asynchronously and
 * its outcome is only logged, so callers learn nothing of success or failure.
 */
package com.miritix.ui;

import android.support.annotation.NonNull;
import android.util.Log;

import app.StringUtils;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.Indexable;

public class FirebaseUtils {

    private static final String TAG = "FirebaseUtils";

    /**
     * Add an article to Firebase App Indexing
     */
    public static void indexArticle(String canonicalUrl, String contentUrl, final String articeTitle) {

        // An empty canonical URL falls back to the content URL; if both are empty, or the title is
        // empty, nothing is indexed.
        if (!StringUtils.isNotEmpty(canonicalUrl)) {
            canonicalUrl = contentUrl;
        }

        if (StringUtils.isNotEmpty(canonicalUrl) && StringUtils.isNotEmpty(articeTitle)) {
            // The indexed item carries only a name and a URL.
            Indexable article = new Indexable.Builder().setName(articeTitle).setUrl(canonicalUrl).build();
            Task<Void> result = FirebaseAppIndex.getInstance().update(article);

            result.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Log.d(TAG, "App Indexing added  " + articeTitle + " to index");
                }
            });

            result.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.e(TAG, "App Indexing failed to " + articeTitle + " to index. " + e.getMessage());
                }
            });
        }
    }
}
