/*
 * Fetches market indicator lists for the four IndicatorType values through one shared service
 * object. Callers pass a type and a callback; getIndicators builds a cache key from the type's
 * name. It then calls the matching StockExchangeService method with a Request that carries the
 * callback, the key, a one-hour lifetime and the service cache.
 */
package com.lanviro.marketindicators;

import app.Callback;

import com.miritix.cms.Cms;
import com.miritix.rest.Request;
import com.miritix.rest.RestService;
import com.miritix.services.StockExchangeService;
import com.miritix.services.StockTickerItem;

import java.util.ArrayList;

public class IndicatorService extends RestService {
	
	static IndicatorService _instance;
	
	/**
	 * One hour in milliseconds: 1 * HOURS = 3,600,000.
	 */
	private static final long INDICATOR_CACHE_TIME = 1 * HOURS;

	/**
	 * Created on the first call; every later call returns that same object.
	 */
	public static IndicatorService instance() {
		if (_instance == null) {
			_instance = new IndicatorService();
		}

		return _instance;
	}
	
	protected IndicatorService() {
	}

	public void getIndicators(IndicatorType type, Callback<ArrayList<StockTickerItem>> callback) {
		// Only the type name varies in the key, e.g. key("indicator", "Commodities"), so each of
		// the four lists is cached under its own entry.
		String key = getCache().key("indicator", type.name());
		
		switch (type) {
			case Currencies:
				indicatorSvc().GetCurrencies(new Request(callback, key, INDICATOR_CACHE_TIME, getCache()));
				break;
			case Commodities:
				indicatorSvc().GetCommodities(new Request(callback, key, INDICATOR_CACHE_TIME, getCache()));
				break;
			case JSEIndices:
				indicatorSvc().GetJSEIndices(new Request(callback, key, INDICATOR_CACHE_TIME, getCache()));
				break;
			case InternationalIndices:
				indicatorSvc().GetInternationalIndices(new Request(callback, key, INDICATOR_CACHE_TIME, getCache()));
				break;
		}
	}
	
	public static StockExchangeService indicatorSvc() {
		return Cms.instance().svc("StockExchange.svc", StockExchangeService.class);
	}

	@Override
	public boolean isOnline() {
		return Cms.instance().isOnline();
	}
}
