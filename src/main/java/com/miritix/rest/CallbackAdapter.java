/*
 * Passes a result or error from one callback type to another, converting the result through cast
 * before handing it to the wrapped callback.
 */
package com.miritix.rest;

import app.Callback;

public class CallbackAdapter <TFROM, TTO> extends SimpleCallback<TFROM> {
    Callback<TTO> cb;

    public CallbackAdapter(Callback<TTO> cb){
        this.cb = cb;
    }
    @Override
    public void onResult(TFROM result) {
        TTO converted = cast(result);
        cb.onResult(converted);
    }

    @Override
    public void onError(Throwable ex) {
        cb.onError(ex);
    }

    protected TTO cast(TFROM item){
        return (TTO) item;
    }
}
