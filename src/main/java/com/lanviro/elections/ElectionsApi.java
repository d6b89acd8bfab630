/*
 * Fetches the live ticker results through the elections service obtained from the CMS, using a
 * single lazily created instance. A wrapper callback sees each successful result before the caller
 * does. It stores the list in an instance field, puts it in the cache under KEY_TICKER for one
 * day, and then forwards it. Errors are only passed on, so a failed fetch leaves the previously
 * stored list and cache entry in place.
 */
package com.lanviro.elections;

import app.Callback;

import com.miritix.cms.Cms;
import com.miritix.rest.Request;
import com.miritix.rest.RestService;
import com.miritix.services.ElectionsPartyResultsService;
import com.miritix.services.LiveTickerResult;

import java.util.ArrayList;
import java.util.List;

public class ElectionsApi extends RestService {
	/**
	 * Cache lifetime in milliseconds: 24 * HOURS = 86,400,000, one day.
	 */
	private static final long TICKER_CACHE_TIME = 24 * HOURS;
	private static final String KEY_TICKER = "elections_ticker";
	private static ElectionsApi api;

	private List<LiveTickerResult> tickerResults;

	protected ElectionsApi() {
	}

	public static ElectionsApi instance() {
		// The instance is created on the first call and reused on every later call.
		return api == null ? api = new ElectionsApi() : api;
	}

	public static ElectionsPartyResultsService loadElectionsSvc(){
		return Cms.instance().svc("ElectionsPartyResults.svc", ElectionsPartyResultsService.class);
	}

	public void getLiveTickerResults(final Callback<ArrayList<LiveTickerResult>> callback) {

		// The order is store, cache, then notify, so the caller's onResult can already read the
		// new list through getTickerResults.
		Callback<ArrayList<LiveTickerResult>> cb = new Callback<ArrayList<LiveTickerResult>>(){
			@Override
			public void onResult(ArrayList<LiveTickerResult> r) {
				ElectionsApi.this.tickerResults = r;
				getCache().add(KEY_TICKER, r, TICKER_CACHE_TIME);
				callback.onResult(r);
			}

			@Override
			public void onError(Throwable error) {
				callback.onError(error);
			}
		};

		Request<ArrayList<LiveTickerResult>> request = new Request<>(cb);
		// The request carries the wrapper, so the service's response reaches the caller only
		// through cb.
		loadElectionsSvc().GetLiveTicker(request);
	}

	@Override
	public boolean isOnline() {
		return Cms.instance().isOnline();
	}
	/**
	 * Returns null until the first successful fetch has completed.
	 */
	public static List<LiveTickerResult> getTickerResults(){
		return ElectionsApi.instance().tickerResults;
	}
}
