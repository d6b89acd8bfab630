package com.lanviro.ugc;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a picked image's URI into a file path the upload job can read.
 */
public class FileUtils {

    /**
     * file: URIs give their path; content: URIs give the media store's data column. Null when
     * neither is known.
     */
    public static String getPath(Context context, Uri uri) {
        // Other schemes, and content rows without a data column value, give null.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Only the media store's DATA column is asked for. getColumnIndexOrThrow below throws
            // if the provider lacks it.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor == null) {
                return null;
            }
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
            } finally {
                // The cursor is closed on every path, including the early return.
                cursor.close();
            }
        }
        return null;
    }
}
