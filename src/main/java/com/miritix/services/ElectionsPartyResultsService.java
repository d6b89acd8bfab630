/*
 * Retrofit interface that reads /liveTicker, either synchronously as a returned list or
 * asynchronously through a callback.
 */
package com.miritix.services;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.GET;

public interface ElectionsPartyResultsService {
    @GET("/liveTicker")
    ArrayList<LiveTickerResult> GetLiveTicker();
    @GET("/liveTicker")
    void GetLiveTicker(Callback<ArrayList<LiveTickerResult>> callback);

}
