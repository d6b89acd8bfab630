/*
 * One row in the cache database: a serialized value under its key, with its creation time,
 * lifetime in milliseconds (-1 for none), string length and last write time.
 */
package com.miritix.cache;

import com.reactiveandroid.Model;
import com.reactiveandroid.annotation.Column;
import com.reactiveandroid.annotation.PrimaryKey;
import com.reactiveandroid.annotation.Table;

@Table(name="CacheEntry", database = AppDatabase.class)
public class CacheEntry extends Model
{
    @PrimaryKey(name = "_id")
    private Long id;

	@Column(name = "Created")
	public long	  created;

	@Column(name = "Key")
	public String key;

	@Column(name = "Size")
	public long	  size;

	@Column(name = "Duration")
	public long	  duration;

	@Column(name = "Data")
	public String data;

	@Column(name = "LastAccess")
	public long	  lastAccess;
}
