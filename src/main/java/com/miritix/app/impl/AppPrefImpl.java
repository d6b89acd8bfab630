/*
 * Stores and reads settings in the application's default SharedPreferences, which are opened
 * lazily on first use. Each setter writes one value, commits it synchronously and returns this, so
 * calls can be chained. Enums are kept as their ordinal int, with -1 standing for null. Other
 * objects are kept as the string from App.serialize and read back through App.deserialize.
 */
package com.miritix.app.impl;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.EnumUtils;

import com.miritix.app.App;
import com.miritix.app.AppPrefs;

public class AppPrefImpl implements AppPrefs
{
	private SharedPreferences _prefs;

	/**
	 * Caches the preferences after the first call; later calls reuse them.
	 */
	public SharedPreferences prefs()
	{
		if (_prefs == null)
			_prefs = PreferenceManager.getDefaultSharedPreferences(App.instance());
		return _prefs;
	}

	/**
	 * Reads an enum stored as an ordinal, falling back to the default's ordinal, or to -1 when
	 * there is no default. A result of -1 returns the default; otherwise, say with 2 stored, the
	 * constant comes from EnumUtils.getValue(type, 2).
	 */
	public <T extends Enum<?>> T getEnumPref(String key, T defaultValue, Class<T> type)
	{
		int value = defaultValue == null ? -1 : defaultValue.ordinal();
		int res = prefs().getInt(key, value);

		if (res == -1)
		{
			return defaultValue;
		}
		return EnumUtils.getValue(type, res);
	}

	@Override
	public AppPrefImpl set(String key, int value)
	{
		SharedPreferences.Editor editor = prefs().edit();
		editor.putInt(key, value);
		editor.commit();
		return this;
	}

	/**
	 * A null enum is written as -1, which the enum getters turn back into their default.
	 */
	@Override
	public AppPrefImpl set(String key, Enum<?> value)
	{
		SharedPreferences.Editor editor = prefs().edit();
		if (value != null)
		{
			editor.putInt(key, value.ordinal());
		}
		else
		{
			editor.putInt(key, -1);
		}
		editor.commit();
		return this;
	}

	@Override
	public AppPrefImpl set(String key, boolean value)
	{
		SharedPreferences.Editor editor = prefs().edit();
		editor.putBoolean(key, value);
		editor.commit();
		return this;
	}

	@Override
	public AppPrefImpl set(String key, String value)
	{
		SharedPreferences.Editor editor = prefs().edit();
		editor.putString(key, value);
		editor.commit();
		return this;
	}

	@Override
	public AppPrefImpl set(String key, float value)
	{
		SharedPreferences.Editor editor = prefs().edit();
		editor.putFloat(key, value);
		editor.commit();
		return this;
	}

	@Override
	public AppPrefImpl set(String key, long value)
	{
		SharedPreferences.Editor editor = prefs().edit();
		editor.putLong(key, value);
		editor.commit();
		return this;
	}

	@Override
	public int get(String key, int defaultValue)
	{
		return prefs().getInt(key, defaultValue);
	}

	@Override
	public <TEnum extends Enum<?>> TEnum get(String key, TEnum defaultValue)
	{
		int value = defaultValue == null ? -1 : defaultValue.ordinal();
		int res = prefs().getInt(key, value);

		if (res == -1 || defaultValue == null)
		{
			return defaultValue;
		}

		// A null default gives no enum type to look up the stored ordinal, so it is returned above.
		return EnumUtils.getValue(defaultValue.getClass(), res);
	}

	@Override
	public boolean get(String key, boolean defaultValue)
	{
		return prefs().getBoolean(key, defaultValue);
	}

	@Override
	public String get(String key, String defaultValue)
	{
		return prefs().getString(key, defaultValue);
	}

	@Override
	public float get(String key, float defaultValue)
	{
		return prefs().getFloat(key, defaultValue);
	}

	@Override
	public long get(String key, long defaultValue)
	{
		return prefs().getLong(key, defaultValue);
	}

	/**
	 * Removes the key for a null object; otherwise stores the serialized string through set(key,
	 * String). Failures are logged, not thrown.
	 */
	public void set(String key, Object object, Class<?> type)
	{
		SharedPreferences.Editor editor = prefs().edit();
		try
		{
			if (object == null)
			{
				editor.remove(key);
			}
			else
			{

				set(key, App.serialize(object));
			}
			editor.commit();
		}
		catch (Throwable ex)
		{
			App.log().error(this, ex);
		}
	}

	/**
	 * Returns null when the key is absent or deserializing fails, and logs the failure.
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(String key, Class<T> type)
	{
		if (prefs().contains(key))
		{
			try
			{
				return App.deserialize(get(key, ""), type);
			}
			catch (Throwable ex)
			{
				App.log().error(this, ex);
			}
		}

		return null;
	}

	@Override
	public boolean has(String key)
	{
		return prefs().contains(key);
	}
}
