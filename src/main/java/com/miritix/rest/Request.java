/*
 * Tracks one Retrofit call and fans its outcome out to any number of app callbacks, optionally
 * storing a successful result in a cache. Retrofit calls success or failure, which record the
 * state and the result or error under the callback list's lock, copy the list, then fire each
 * callback outside the lock. Callbacks added later through addCallback are either queued or, once
 * the call has finished, fired straight away with the stored outcome.
 */
package com.miritix.rest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Request<T> implements Callback<T> {
    private static final Logger log =LoggerFactory.getLogger(Request.class);

    final int CREATED = 1;
    final int EXECUTING = 2;
    final int SUCCESS = 3;
    final int FAILED = 4;

    private int state;
    /**
     * A synchronized list locks on itself, so its monitor also guards state, result and error in
     * the blocks below.
     */
    private List<app.Callback<T>> callbacks;
    private T result;
    private RetrofitError error;

    protected Cache cache;
    protected String cacheKey;
    protected long cacheTime;

    public Request(app.Callback<T> callback) {
        callbacks = Collections.synchronizedList(new ArrayList<app.Callback<T>>(2));
        cacheKey = null;
        state = CREATED;
        callbacks.add(callback);
    }

    /**
     * A null cacheKey or cache turns off storing the result; cacheTime is passed to Cache.add as
     * its maxAge.
     */
    public Request(app.Callback<T> callback, String cacheKey, long cacheTime, Cache cache) {
        callbacks = Collections.synchronizedList(new ArrayList<app.Callback<T>>(2));
        this.cacheKey = null;
        state = CREATED;
        callbacks.add(callback);

        this.cacheKey = cacheKey;
        this.cacheTime = cacheTime;
        this.cache = cache;
    }

    @Override
    public void failure(RetrofitError error) {
        // Copying under the lock and firing afterwards lets a callback call addCallback without
        // blocking, and a callback added after the state is set is fired by addCallback instead of
        // being missed.
        List<app.Callback<T>> toFire;
        synchronized (callbacks) {
            this.state = FAILED;
            this.error = error;
            toFire = new ArrayList<app.Callback<T>>(callbacks);
        }
        for (app.Callback<T> callback : toFire) {
            fireCallback(callback);
        }
    }

    @Override
    public void success(T result, Response response) {
        List<app.Callback<T>> toFire;
        synchronized (callbacks) {
            this.state = SUCCESS;
            this.result = result;
            toFire = new ArrayList<app.Callback<T>>(callbacks);
        }

        if(callbacks != null){
            for (app.Callback<T> callback : toFire) {
                if(callback != null) {
                    fireCallback(callback);
                }
            }
        }

        // Caching runs after every callback has fired, so callbacks receive the result even when
        // storing it fails.
        if(cacheKey != null && cache != null){
            addToCache(result);
        }
    }

    protected void addToCache(T result) {
        // Catches Throwable so a cache that cannot store the value only logs, leaving the already
        // completed callbacks unaffected.
        try {
            cache.add(cacheKey, result, cacheTime);
        } catch (Throwable ex){
            log.warn("could not serialize result for " + cacheKey);
            log.error(ex.getMessage(), ex);
        }
    }

    private void fireCallback(app.Callback<T> cb) {
        // An exception from one callback is logged and swallowed so the rest of the loop still
        // runs; a state other than SUCCESS or FAILED fires nothing.
        try {
            if (state == SUCCESS)
                cb.onResult(result);
            else if (state == FAILED)
                cb.onError(error);
        }catch(Exception ex){
            log.warn("fireCallback threw an error !!! [state: {}] {}", state, ex.getMessage());
            log.error(ex.getMessage(), ex);
        }
    }

    public void addCallback(app.Callback<T> callback) {
        // A callback added after completion is called at once. The state is checked under the
        // list's lock, so a callback added while the result arrives is still called.
        boolean done;
        synchronized (callbacks) {
            done = state == SUCCESS || state == FAILED;
            if (!done) {
                callbacks.add(callback);
            }
        }
        if(done){
            fireCallback(callback);
        }
    }
}
