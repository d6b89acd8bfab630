/*
 * Adapts the static Cache class to the com.miritix.rest.Cache interface, so callers holding that
 * interface reach the two-level memory and database cache. Adds serialize the object with
 * App.serialize and hand Cache both the live object and its string. Reads log the key and cast
 * whatever Cache returns to the caller's type. The getNoExpire variants read database rows without
 * checking whether their lifetime has run out.
 */
package com.miritix.cache;

import app.Callback;

import com.miritix.app.App;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;

public class AndroidRestCache implements com.miritix.rest.Cache
{
	/**
	 * Expire is passed to Cache as the lifetime in milliseconds, where -1 keeps the entry without
	 * limit. Always returns true, because Cache.add logs its own failures.
	 */
	@Override
	public boolean add(String key, Object object, long expire)
	{
		App.log().debug(this, "add %s %s", key, object.getClass());
		String data = App.serialize(object);
		Cache.add(key, object, data, expire);
		return true;
	}

	/**
	 * Deletes expired database rows, then empties the memory cache, then calls back with null if a
	 * callback is given, all on the calling thread.
	 */
	@Override
	public void cleanup(final Callback<Void> callback)
	{
		Cache.cleanSqlCache();
		Cache.clearMemCache();
        if(callback != null) callback.onResult(null);
	}

	@Override
	public boolean add(String key, Object object, int type, long expire)
	{
		App.log().debug(this, "add %s %s", key, object.getClass());
		String data = App.serialize(object);
		Cache.add(key, object, data, expire);
		return true;
	}

	@Override
	public void clear(int type)
	{
	}

	@Override
	public void clear()
	{
	}

	@Override
	public <T> T get(String name, Class<?> type)
	{
		App.log().debug(this, "get %s %s", name, type);
		return (T) Cache.get(name, type);
	}

	@Override
	public <T> T get(String name, JavaType type)
	{
		App.log().debug(this, "get %s %s", name, type);
		return (T) Cache.get(name, type);
	}

	@Override
	public <T> T get(String name, TypeReference type)
	{
		App.log().debug(this, "get %s %s", name, type);
		return (T) Cache.get(name, type);
	}

	@Override
	public <T> T get(String name, Class<?> type, JavaType type2, TypeReference type3)
	{
		// The JavaType is preferred, then the TypeReference, then the Class.
		App.log().debug(this, "get %s %s", name, type2);
		if (type2 != null) return (T) Cache.get(name, type2);
		if (type3 != null) return (T) Cache.get(name, type3);
		return (T) Cache.get(name, type);
	}

	@Override
	public <T> T getNoExpire(String name, Class<?> type)
	{
		App.log().debug(this, "get %s %s", name, type);
		return (T) Cache.getNoExpire(name, type, null, null);
	}

	@Override
	public <T> T getNoExpire(String name, JavaType type)
	{
		App.log().debug(this, "get %s %s", name, type);
		return (T) Cache.getNoExpire(name, null, type, null);
	}

	@Override
	public <T> T getNoExpire(String name, TypeReference type)
	{
		App.log().debug(this, "get %s %s", name, type);
		return (T) Cache.getNoExpire(name, null, null, type);
	}

	@Override
	public <T> T getNoExpire(String name, Class<?> type, JavaType type2, TypeReference type3)
	{
		App.log().debug(this, "get %s %s", name, type2);
		return (T) Cache.getNoExpire(name, type, type2, type3);
	}

	@Override
	public Object remove(String key)
	{
		return Cache.remove(key);
	}

	@Override
	public Object remove(String key, int option)
	{
		return Cache.remove(key);
	}

	@Override
	public void cleanup(int option, Callback<Void> callback)
	{
        Cache.cleanSqlCache();
        Cache.clearMemCache();
        if(callback != null) callback.onResult(null);
	}

	@Override
	public String key(Object... data)
	{
		return Cache.key(data);
	}

	/**
	 * True if the key is in memory or has an unexpired database row; an expired row found here is
	 * deleted.
	 */
	@Override
	public boolean exists(String key)
	{
		return Cache.exists(key);
	}
}
