/*
 * Declares the app's stored preferences as typed key/value pairs of int, enum, boolean, String,
 * float and long. Each set returns the prefs so calls can be chained, each get takes a default of
 * the wanted type that picks its overload, and has tells whether a key is stored.
 */
package com.miritix.app;

/**
 * The app's stored preferences.
 */
public interface AppPrefs {

    AppPrefs set(String key, int value);

    AppPrefs set(String key, Enum<?> value);

    AppPrefs set(String key, boolean value);

    AppPrefs set(String key, String value);

    AppPrefs set(String key, float value);

    AppPrefs set(String key, long value);

    int get(String key, int defaultValue);

    <TEnum extends Enum<?>> TEnum get(String key, TEnum defaultValue);

    boolean get(String key, boolean defaultValue);

    String get(String key, String defaultValue);

    float get(String key, float defaultValue);

    long get(String key, long defaultValue);

    boolean has(String key);
}
