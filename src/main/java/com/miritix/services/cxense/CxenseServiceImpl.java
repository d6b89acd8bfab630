/*
 * Keeps one lazily created instance of this holder, which in turn caches one CxenseService that
 * Cms builds for the fixed API root, so getInstance().getService() reuses both objects.
 */
package com.miritix.services.cxense;

import com.miritix.cms.Cms;

public class CxenseServiceImpl {
    private static CxenseServiceImpl instance;

    private CxenseServiceImpl() {
    }

    public static CxenseServiceImpl getInstance() {
        if (instance == null) {
            instance = new CxenseServiceImpl();
        }
        return instance;
    }

    private CxenseService cxenseService;
    private String CXENSE_API_ROOT = "https://api.cxense.com";

    /**
     * Cms.instance() is consulted only on the first call, and later calls return the cached
     * service even if Cms state changes.
     */
    public CxenseService getService(){
        if(cxenseService==null){

            cxenseService = Cms.instance().svc(CxenseService.class, CXENSE_API_ROOT);
        }
        return cxenseService;
    }


}
