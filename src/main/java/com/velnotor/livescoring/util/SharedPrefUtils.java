/*
 * Stores and reads long values in one private preferences file named by a string resource.
 */
package com.velnotor.livescoring.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.velnotor.livescoring.R;

public class SharedPrefUtils {

    public static void save(Context context, String key, long value) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putLong(key, value);
        // apply updates memory at once and writes to disk in the background.
        editor.apply();
    }

    public static long get(Context context, String key) {
        SharedPreferences sharedPref = getSharedPreferences(context);
        // Returns 0 for a key that was never saved.
        return sharedPref.getLong(key, 0);
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }
}
