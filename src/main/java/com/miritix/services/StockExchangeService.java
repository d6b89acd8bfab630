/*
 * Declares four Retrofit GET calls for market data, each returning a list of StockTickerItem
 * values. Each is offered both as a blocking call and as a void call that reports through a
 * Callback. Every path ends in a trailing slash.
 */
package com.miritix.services;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.GET;

public interface StockExchangeService {
	@GET("/JSEindices/")
	void GetJSEIndices(Callback<ArrayList<StockTickerItem>> callback);

	@GET("/JSEindices/")
	ArrayList<StockTickerItem> GetJSEIndices();

	@GET("/currencies/")
	void GetCurrencies(Callback<ArrayList<StockTickerItem>> callback);

	@GET("/currencies/")
	ArrayList<StockTickerItem> GetCurrencies();

	@GET("/internationalindices/")
	void GetInternationalIndices(Callback<ArrayList<StockTickerItem>> callback);

	@GET("/internationalindices/")
	ArrayList<StockTickerItem> GetInternationalIndices();

	@GET("/commodities/")
	void GetCommodities(Callback<ArrayList<StockTickerItem>> callback);

	@GET("/commodities/")
	ArrayList<StockTickerItem> GetCommodities();
}
