/*
 * A lazy singleton over the default SharedPreferences of whatever Context is passed in. Every call
 * fetches the preferences again, and every write uses apply. Object sets are stored as a string
 * set holding one Gson JSON string per item. They are read back by parsing each string as the
 * given class.
 */
package com.taldato.notifier.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.google.gson.Gson;

import java.util.HashSet;
import java.util.Set;

/**
 * This class is responsible for managing the shared prefs.
 *
 */
public class SharedPrefUtils {

  /**
   * It holds no state of its own, so the unsynchronized lazy creation in getInstance can at worst
   * build an extra, equivalent instance.
   */
  private static SharedPrefUtils sharedPrefs;

  private SharedPrefUtils() {
  }

  public static SharedPrefUtils getInstance() {
    if (sharedPrefs == null) {
      sharedPrefs = new SharedPrefUtils();
    }
    return sharedPrefs;
  }

  public void setString(Context context, String key, String value) {
    SharedPreferences.Editor editor = getSharedPrefs(context).edit();
    editor.putString(key, value);
    editor.apply();
  }

  /**
   * The third argument is returned when the key is absent.
   */
  public String getString(Context context, String key, String newValue) {
    return getSharedPrefs(context).getString(key, newValue);
  }

  public Set<String> getSet(Context context, String key) {
    // A missing key yields a new empty set; per Android's contract, a set returned for a stored
    // key must not be modified.
    return getSharedPrefs(context).getStringSet(key, new HashSet<String>());
  }

  public void applySet(Context context, String key, @NonNull Set<String> set) {
    getSharedPrefs(context).edit().putStringSet(key, set).apply();
  }

  public void removePreference(Context context, String key) {
    getSharedPrefs(context).edit().remove(key).apply();
  }

  private SharedPreferences getSharedPrefs(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context);
  }

  public void setBoolean(Context context, String key, boolean value) {
    SharedPreferences.Editor editor = getSharedPrefs(context).edit();
    editor.putBoolean(key, value);
    editor.apply();
  }

  /**
   * An absent key reads as false.
   */
  public boolean getBoolean(Context context, String key) {
    return getSharedPrefs(context).getBoolean(key, false);
  }

  public void setLong(Context context, String key, long value) {
    SharedPreferences.Editor editor = getSharedPrefs(context).edit();
    editor.putLong(key, value);
    editor.apply();
  }

  public long getLong(Context context, String key, long defaultValue) {
    return getSharedPrefs(context).getLong(key, defaultValue);
  }

  public <T> void putObjectSet(Context ctx, String key,
      Set<T> hashSet) {
    // Items whose JSON strings are equal collapse into one entry, so two separate objects with
    // identical fields come back as one.
    Set<String> set = new HashSet<>();

    Gson gson = new Gson();

    for (T item : hashSet) {
      set.add(gson.toJson(item));
    }

    SharedPreferences.Editor editor = getSharedPrefs(ctx).edit();
    editor.putStringSet(key, set);

    editor.apply();
  }

  public <T> Set<T> getObjectSet(Context ctx, String key, Class<T> ofClass) {
    Set<String> jsons = getSharedPrefs(ctx).getStringSet(key, new HashSet<String>());
    Set<T> set = new HashSet<>();

    // Returns early so no Gson instance is built for an empty or missing key.
    if (jsons.isEmpty()) {
      return set;
    }

    Gson gson = new Gson();

    for (String json : jsons) {
      // Each string is parsed as ofClass; whether parsed items merge in the result depends on the
      // equals method of T.
      set.add(gson.fromJson(json, ofClass));
    }

    return set;
  }
}
