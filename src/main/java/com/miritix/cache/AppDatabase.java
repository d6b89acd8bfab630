/*
 * Names the ReactiveAndroid database "cache", version 3, holding CacheEntry rows.
 */
package com.miritix.cache;

import com.reactiveandroid.annotation.Database;

@Database(name="cache", version = 3)
public class AppDatabase {

}
