/*
 * Fetches category details through a CMS service proxy that is created on first use. getCategory
 * turns the retrofit callback into the app Callback, passing the RetrofitError through as the
 * error.
 */
package com.miritix.cms;

import app.Callback;

import com.miritix.rest.RestService;
import com.miritix.services.CategoryDetails;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CategoriesService extends RestService {

    private Cms cms;

    private com.miritix.services.CategoriesService _categoriesService;

    public com.miritix.services.CategoriesService service() {

        // The proxy is cached in _categoriesService after the first call, so later calls reuse it.
        if(_categoriesService == null) {
            _categoriesService = cms.svc("", com.miritix.services.CategoriesService.class);
        }

        return _categoriesService;
    }

    public CategoriesService(Cms cms) {
        this.cms = cms;
    }

    @Override
    public boolean isOnline() {
        return cms.isOnline();
    }

    public void getCategory(String catid, final Callback<CategoryDetails> callback) {

        service().getCategory(catid, new retrofit.Callback<CategoryDetails>() {
            @Override
            public void success(final CategoryDetails categoryDetails, final Response response) {
                callback.onResult(categoryDetails);
            }

            @Override
            public void failure(final RetrofitError error) {
                // RetrofitError is handed on unchanged as the Throwable, so callers can inspect
                // the HTTP failure themselves.
                callback.onError(error);
            }
        });

    }

}
