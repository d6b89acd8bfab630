/*
 * Supplies a shared Cache whose every operation does nothing: lookups return null, add and exists
 * return false, and remove, cleanup and clear have no effect. RestService uses it as its default
 * cache, so unless another cache is set, every cache lookup in tryGet misses and results are never
 * stored.
 */
package com.miritix.rest;

import app.Callback;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;

public class CacheNoOp {
    /**
     * The anonymous class has no fields, so this one instance can be handed to any number of
     * services at once.
     */
    public static final Cache instance = new Cache(){
        @Override
        public String key(Object... parts) {
            return null;
        }

        @Override
        public boolean exists(String key) {
            return false;
        }

        @Override
        public Object remove(String key) {
            return null;
        }

        @Override
        public Object remove(String key, int level) {
            return null;
        }

        @Override
        public void cleanup(Callback<Void> cb) {

        }

        @Override
        public void cleanup(int level, Callback<Void> cb) {

        }

        @Override
        public void clear() {

        }

        @Override
        public void clear(int level) {

        }

        // Returns false to report that nothing was stored; the value is dropped.
        @Override
        public boolean add(String key, Object value, long maxAge) {
            return false;
        }

        @Override
        public boolean add(String key, Object value, int level, long maxAge) {
            return false;
        }

        @Override
        public <T> T get(String cacheKey, TypeReference typeReference) {
            return null;
        }

        @Override
        public <T> T get(String cacheKey, JavaType type) {
            return null;
        }

        @Override
        public <T> T get(String cacheKey, Class<?> clazz, JavaType type, TypeReference typeReference) {
            return null;
        }

        @Override
        public <T> T get(String cacheKey, Class<?> clazz) {
            return null;
        }

        @Override
        public <T> T getNoExpire(String cacheKey, TypeReference typeReference) {
            return null;
        }

        @Override
        public <T> T getNoExpire(String cacheKey, JavaType type) {
            return null;
        }

        @Override
        public <T> T getNoExpire(String cacheKey, Class<?> clazz, JavaType type, TypeReference typeReference) {
            return null;
        }

        @Override
        public <T> T getNoExpire(String cacheKey, Class<?> clazz) {
            return null;
        }
    };
}
