/*
 * Declares a cache of service results stored under string keys and read back as typed objects, the
 * target type given as a Class, a Jackson JavaType or a TypeReference. Entries are added with a
 * maximum age, and adding, removing, cleaning up and clearing each come with and without a level
 * argument.
 */
package com.miritix.rest;

import app.Callback;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;

/**
 * Cache of service results by key; entries expire after their maximum age, the getNoExpire
 * reads ignore the age.
 */
public interface Cache {

    /**
     * Builds a key from the given parts for use with the other methods.
     */
    String key(Object... parts);

    boolean exists(String key);

    Object remove(String key);

    Object remove(String key, int level);

    void cleanup(Callback<Void> cb);

    void cleanup(int level, Callback<Void> cb);

    void clear();

    void clear(int level);

    boolean add(String key, Object value, long maxAge);

    boolean add(String key, Object value, int level, long maxAge);

    <T> T get(String cacheKey, TypeReference typeReference);

    <T> T get(String cacheKey, JavaType type);

    <T> T get(String cacheKey, Class<?> clazz, JavaType type, TypeReference typeReference);

    <T> T get(String cacheKey, Class<?> clazz);

    <T> T getNoExpire(String cacheKey, TypeReference typeReference);

    <T> T getNoExpire(String cacheKey, JavaType type);

    <T> T getNoExpire(String cacheKey, Class<?> clazz, JavaType type, TypeReference typeReference);

    <T> T getNoExpire(String cacheKey, Class<?> clazz);
}
