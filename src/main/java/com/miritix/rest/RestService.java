/*
 * Base for services that answer a read from cache or from a request already in flight before going
 * to the network. tryGet decides in order: offline, serve a cached value regardless of age or fail
 * with OfflineError; online, attach to a running Request under the same key, else serve an
 * unexpired cached value. True means the callback has been or will be called; false means the
 * caller must make the call. Subclasses supply isOnline.
 */
package com.miritix.rest;

import app.Callback;
import app.StringUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class RestService {
    /**
     * Durations in milliseconds: HOURS is 3,600,000 and MINS 60,000.
     */
    public static final int HOURS = 60 * 60 * 1000;
    public static final int MINS = 60 * 1000;
    private static final Logger log = LoggerFactory.getLogger(RestService.class);

    protected Cache cache;
    /**
     * Read in the constructor, so changing it affects only services created afterwards.
     */
    public static Cache defaultCache = CacheNoOp.instance;
    /**
     * Static, so one map is shared by every service and keyed by cache key; tryGet only reads it,
     * so a running request is found only if it was stored under the same key.
     */
    static Map<String, Request<?>> executingRequests = Collections.synchronizedMap(new HashMap<String, Request<?>>());

    public RestService (){
        cache = defaultCache;
    }

    public RestService setCache(Cache cache){
        this.cache = cache;
        return this;
    }

    public Cache getCache(){
        return cache;
    }

    private <T> boolean tryGet(String cacheKey, boolean useCache, Callback<T> callback, Class<T> clazz, JavaType type, TypeReference typeReference){
        //offline
        if(!isOnline()){
            // Offline, getNoExpire returns a stored value even past its age limit.
            if(useCache) {
                Object result = cache.getNoExpire(cacheKey, clazz, type, typeReference);
                if (result != null) {
                    log.info("offline cache hit %s ", cacheKey);
                    // A callback that throws on the result is given the error instead, and a
                    // second throw is only logged; tryGet still returns true.
                    try {
                        callback.onResult((T) result);
                    } catch(Exception ex){
                        try {
                            callback.onError(ex);
                        } catch (Exception ex2){
                            log.error("offline cache error",ex2);
                        }
                    }
                    return true;
                }
            }
            callback.onError(new OfflineError());
            return true;
        }

        // Any error during this lookup is printed and treated as no running request.
        try {
            Request<T> existingReq = (Request<T>) executingRequests.get(cacheKey);
            if (existingReq != null) {
                log.info("executing request cache hit %s ", cacheKey);
                existingReq.addCallback(callback);
                return true;
            }
        } catch (Throwable t){
            t.printStackTrace();
        }

        if(useCache) {
            Object result = cache.get(cacheKey, clazz, type, typeReference);
            if (result != null) {
                callback.onResult((T) result);
                return true;
            }
        }

        return false;
    }

    public <T> boolean tryGet(String cacheKey, boolean useCache, Callback<T> callback, Class<T> clazz){
        return tryGet(cacheKey, useCache, callback, clazz, null, null);
    }

    public <T> boolean tryGet(String cacheKey, boolean useCache, Callback<T> callback, JavaType type){
        return tryGet(cacheKey, useCache, callback, null, type, null);
    }

    public <T> boolean tryGet(String cacheKey, boolean useCache, Callback<T> callback, TypeReference typeReference){
        return tryGet(cacheKey, useCache, callback, null, null, typeReference);
    }

    public String cacheKey(Object... parts){
        return (cache != null) ? cache.key(parts) : StringUtils.join(".", parts);
    }

    public abstract boolean isOnline();
}
