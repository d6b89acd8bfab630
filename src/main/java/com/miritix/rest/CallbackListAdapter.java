/*
 * Adapts callbacks that deliver lists by converting each element through castItem.
 */
package com.miritix.rest;

import app.Callback;

import java.util.ArrayList;

public class CallbackListAdapter <TFROM, TTO> extends CallbackAdapter<ArrayList<TFROM>, ArrayList<TTO>> {

    public CallbackListAdapter(Callback<ArrayList<TTO>> cb){
        super(cb);
    }

    @Override
    protected ArrayList<TTO> cast(ArrayList<TFROM> _list) {
        ArrayList<TTO> listTo = new ArrayList<TTO>();
        for(TFROM item : _list){
            TTO asTto = castItem(item);
            listTo.add(asTto);
        }

        return listTo;
    }

    protected TTO castItem(TFROM item){
        return (TTO) item;
    }
}
