/*
 * Lets one object act as both a Retrofit callback and an app callback: success goes to the
 * optional wrapped callback and then to onResult, and failures end in onError.
 */
package com.miritix.rest;

import app.Callback;

import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class SimpleCallback <TResult> implements Callback<TResult>, retrofit.Callback<TResult> {
    private Callback cb;

    public SimpleCallback(){

    }

    public SimpleCallback(Callback cb){
        this.cb = cb;
    }

    @Override
    public final void failure(RetrofitError retrofitError) {
        onError(retrofitError);
    }

    @Override
    public final void success(TResult t, Response response) {
        // If the wrapped callback throws, onResult is skipped and the exception goes to onError.
        try {
            if(cb != null)
                cb.onResult(t);

            onResult(t);
        }catch(Exception ex){
            onError(ex);
        }
    }

    @Override
    public void onError(Throwable ex) {
        if(cb != null)
            cb.onError(ex);
    }
}
