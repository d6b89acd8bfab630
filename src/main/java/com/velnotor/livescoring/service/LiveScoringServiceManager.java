/*
 * Enqueues a request for a list of scorecards and forwards its response or failure unchanged to a
 * raw Callback. The handler uses it for results.
 */
package com.velnotor.livescoring.service;

import java.util.List;

import model.Scorecard;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveScoringServiceManager {
    public LiveScoringServiceManager(){

    }

    // Process Calls
    public void processServiceRequest(Call<List<Scorecard>> call, final Callback cb){
        // enqueue returns at once, and cb runs later, asynchronously, when Retrofit delivers the
        // outcome.
        call.enqueue(new Callback<List<Scorecard>>() {
            @Override
            public void onResponse(Call<List<Scorecard>> call, Response<List<Scorecard>> response) {
                cb.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<List<Scorecard>> call, Throwable t) {
                cb.onFailure(call, t);
            }
        });
    }
}
