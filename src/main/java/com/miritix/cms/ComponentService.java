/*
 * Fetches named CMS components in their live or preview version. It answers from the inherited
 * cache when tryGet finds a usable entry. Otherwise it makes a remote call through a Request that
 * carries the caller's callback, the cache time and the shared cache.
 */
package com.miritix.cms;

import app.Callback;

import com.miritix.rest.Request;
import com.miritix.rest.RestService;
import com.miritix.services.Component;
import com.miritix.services.ComponentsService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComponentService extends RestService {
    private static final Logger log = LoggerFactory.getLogger(ComponentService.class);
    private Cms cms;

    /**
     * 24 * MINS is 1,440,000, which is 24 minutes counted in milliseconds.
     */
    private final long COMPONENT_CACHE_TIME = 24 * MINS; // Cache for 24 minutes

    public ComponentService(Cms cms) {
        this.cms = cms;
    }

    public ComponentsService componentSvc() {
        return cms.svc("Components.svc", ComponentsService.class);
    }

    /**
     * Asks for the live component and does not force a refresh.
     */
    public void getComponent(String name, final Callback<Component> callback) {
        getComponent(name, callback, false, false);
    }

    public void getComponent(String name, final Callback<Component> callback, boolean preview, boolean forceCacheRefresh) {
        // Preview is part of the key, so the preview and live versions of the same name are cached
        // separately.
        final String cacheKey = cacheKey("component", name, preview);
        log.info("getComponent {} useCache:{}", cacheKey, forceCacheRefresh);

        if(!tryGet(cacheKey, forceCacheRefresh, callback, Component.class)) {
            // The cache key is handed to the request only when forceCacheRefresh is true;
            // otherwise a null key is passed.
            final Request<Component> callback1 = new Request<Component>(
                    callback, !forceCacheRefresh ? null : cacheKey, COMPONENT_CACHE_TIME, cache);

            if(preview)
                componentSvc().GetPreviewComponent(name, callback1);
            else
                componentSvc().GetLiveComponent(name, callback1);
        }
    }

    public boolean isOnline() {
        return cms.isOnline();
    }
}
