/*
 * Keeps cached values at two levels: an in-memory LRU of live objects, and CacheEntry rows that
 * hold their serialized strings, reached through SqlCache. add writes both levels but skips memory
 * on feature phones. get tries memory first, then an unexpired row, which it deserializes and puts
 * back in memory. Lifetimes are milliseconds counted from the write time, and -1 means never
 * expire. remove drops a key from both levels.
 */
package com.miritix.cache;

import android.support.v4.util.LruCache;

import app.StringUtils;

import com.miritix.app.App;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;
import com.reactiveandroid.query.Delete;
import com.reactiveandroid.query.Select;

import java.util.List;
import java.util.Locale;

public class Cache
{
	public static class Key
	{
		Object[] parts;

		public Key(Object... parts)
		{
			this.parts = parts;
		}

		@Override
		public String toString()
		{
			return StringUtils.join("-", parts).toLowerCase(Locale.ENGLISH).replace("[^a-z0-9_-]", "-");
		}
	}

	static Object	        sqlCleanupLock	= new Object();

	/**
	 * Holds at most 20 entries, since LruCache counts each entry as one unless sizeOf is
	 * overridden; the least recently used entry is dropped first.
	 */
	static LruCache<String, Entry> memCache = new LruCache<String, Entry>(20);

	/**
	 * The live object, its lifetime in milliseconds (-1 for none) and the time it was stored.
	 */
	static class Entry
	{
		Object memCache;
		public long staleTime;
		long lastUpdate = 0;
	}

	/**
	 * Both the class monitor and sqlCleanupLock are held, so two cleanups never overlap. The
	 * matching rows are fetched only to count them for the log, and any failure is printed rather
	 * than thrown.
	 */
	public static synchronized void cleanSqlCache()
	{
		synchronized (Cache.sqlCleanupLock)
		{
			try
			{
				App.log().info(Cache.class, "flushing old cache..");
				// entries with a finite duration whose lifetime has run out
                List<CacheEntry> models = Select.from(CacheEntry.class).where("Duration <> ? and Created + Duration < ?", -1L, System.currentTimeMillis()).fetch();
                Delete.from(CacheEntry.class).where("Duration <> ? and Created + Duration < ?", -1L, System.currentTimeMillis()).execute();
                App.log().info(Cache.class, "deleted old cache entries: %s", models != null ? models.size() : 0);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * A memory entry counts even if its lifetime has run out; otherwise SqlCache.get decides.
	 */
	public static boolean exists(String key)
	{

		final Entry value = Cache.memCache.get(key);

		if (value != null)
		{
			return true;
		}
		return SqlCache.get(key) != null;
	}

	/**
	 * A failure in the memory step is logged and does not stop the database write; a null string
	 * skips the database.
	 */
	public static void add(String key, Object objectToCache, String jsonToCache, long staleTime)
	{
		App.log().debug(Cache.class, "adding to cache " + key);

		try
		{
			if (!App.isFeaturePhone())
			{
				final Entry value = new Entry();
				value.lastUpdate = System.currentTimeMillis();
				value.memCache = objectToCache;
				value.staleTime = staleTime;
				Cache.memCache.put(key, value);
			}
		}
		catch (Throwable ex)
		{
			App.log().error(Cache.class, ex);
		}

		if (jsonToCache != null)
		{
			try
			{
				SqlCache.put(key, jsonToCache, staleTime);
			}
			catch (Throwable ex)
			{
				App.log().error(Cache.class, ex);
			}
		}
	}

	public static <T> T get(String name, Class<T> type)
	{
		return get(name, type, null, null);
	}

	public static <T> T get(String name, JavaType type)
	{
		return get(name, null, type, null);
	}

	public static <T> T get(String name, TypeReference type)
	{
		return get(name, null, null, type);
	}

	public static <T> T get(String name, Class<T> type, JavaType type2, TypeReference type3)
	{
		try
		{
			final Entry value = Cache.memCache.get(name);

			if (value != null)
			{
				// For example, an entry stored at 1000 with a 500 lifetime is a hit up to a clock
				// of 1500; at 1501 it is dropped and the database is consulted.
				if(value.staleTime == -1L || value.lastUpdate + value.staleTime >= System.currentTimeMillis()) {
					App.log().debug(Cache.class, "mem cache hit " + name);
					return (T) value.memCache;
				} else {
					Cache.memCache.remove(name);
				}
			}
			CacheEntry row = SqlCache.get(name);
			if (row != null)
			{
				T gen = null;

				if(type != null)
					gen = App.deserialize(row.data, type);
				else if(type2 != null)
					gen = App.deserialize(row.data, type2);

				if(type3 != null)
					gen = App.deserialize(row.data, type3);

				App.log().debug(Cache.class, "file cache hit " + name);
				Entry entry = new Entry();
				entry.lastUpdate = row.created;
				entry.memCache = gen;
				Cache.memCache.put(name, entry);
				return gen;
			}
		}
		catch (Throwable ex)
		{
			App.log().error(Cache.class, ex);
		}

		App.log().debug(Cache.class, "cache miss " + name);

		return null;
	}

	/**
	 * Memory is used only while lastUpdate plus staleTime has not passed. Otherwise the row is
	 * read whatever its age, decoded with the first non-null type and not put back in memory.
	 */
	public static <T> T getNoExpire(String name, Class<T> type, JavaType type2, TypeReference type3)
	{
		try
		{
			final Entry value = Cache.memCache.get(name);

			if (value != null && value.lastUpdate + value.staleTime >= System.currentTimeMillis())
			{
				App.log().debug(Cache.class, "mem cache hit " + name);
				return (T) value.memCache;
			}
			else
			{
				CacheEntry row = SqlCache.getNoExpire(name);

				if (row != null)
				{
					T gen = null;
					if(type != null)
						gen = App.deserialize(row.data, type);
					else if(type2 != null)
						gen = App.deserialize(row.data, type2);
					else if(type3 != null)
						gen = App.deserialize(row.data, type3);

					App.log().debug(Cache.class, "file cache hit " + name);
					return gen;
				}
			}
		}
		catch (Throwable ex)
		{
			App.log().error(Cache.class, ex);
		}

		App.log().debug(Cache.class, "cache miss " + name);

		return null;
	}

	/**
	 * Joins the parts with "-", lower-cases the result, turns "/" into "-" and drops spaces, so a
	 * joined "My Feed/Top" becomes "myfeed-top".
	 */
	public static String key(Object... parts)
	{
		return StringUtils.join("-", parts).toLowerCase(Locale.ENGLISH).replace("/", "-").replace("[^a-z0-9_-]", "-").replace(" ", "");
	}

	public static void clearMemCache()
	{
		if (Cache.memCache != null)
		{
			try
			{
				Cache.memCache.evictAll();
			}
			catch (Exception ex)
			{
				App.log().error(App.instance(), ex);
			}
		}
	}

	public static Object remove(String key)
	{
		if (Cache.memCache != null)
		{
			// The database row is removed as well, so the entry does not come back on the next get.
			Entry removed = Cache.memCache.remove(key);
			SqlCache.remove(key);
			return removed;
		}
		else
		{
			SqlCache.remove(key);
		}

		return null;
	}
}
