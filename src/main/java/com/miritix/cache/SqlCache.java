/*
 * Reads and writes CacheEntry rows by key. put updates the row for a key or creates one. get
 * treats a row whose finite lifetime has run out as absent and deletes it. getNoExpire and remove
 * look rows up by key.
 */
package com.miritix.cache;

import com.miritix.app.App;
import com.reactiveandroid.query.Select;

public class SqlCache
{
	public static void put(String name, String data, long duration)
	{
		App.log().debug(SqlCache.class, "add item: %s", name);

		// created is set only for a new row, so rewriting a key keeps its lifetime counted from
		// the first put.
		CacheEntry model = Select.from(CacheEntry.class).where("Key = ?", name).fetchSingle();
		if(model == null) {
			model = new CacheEntry();
			model.created = System.currentTimeMillis();
			model.key = name;
		}
		model.data = data;
		model.size = data.length();
		model.lastAccess = System.currentTimeMillis();
		model.duration = duration;
		model.save();
	}

	public static CacheEntry get(String name)
	{
		CacheEntry model = SqlCache.getNoExpire(name);
		if(model == null) return null;

		// With created 1000 and duration 500, the row is returned up to 1500 and deleted at 1501.
		if(model.duration != -1 && model.created + model.duration < System.currentTimeMillis()) {
			App.log().debug(SqlCache.class, "expiring on get: %s %s %s %s %s", name, model.created, model.duration, System.currentTimeMillis(), model.created + model.duration);
			model.delete();
			return null;
		}
		return model;
	}

	public static CacheEntry getNoExpire(String name)
	{
        return Select.from(CacheEntry.class).where("Key = ?", name).fetchSingle();
	}

	public static void remove(String key)
	{
        CacheEntry model = Select.from(CacheEntry.class).where("Key = ?", key).fetchSingle();
		if(model != null)
			model.delete();
	}
}
