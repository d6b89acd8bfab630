/*
 * Lazily created singleton that fetches the current load-shedding stage from the CMS service.
 * Before the caller's callback runs, a successful getStage result is kept in memory for
 * getCurrentStage and stored in the inherited cache under "stage". Errors are passed straight
 * through and leave the kept stage untouched.
 */
package com.lanviro.loadshedding;

import app.Callback;

import com.miritix.cms.Cms;
import com.miritix.rest.Request;
import com.miritix.rest.RestService;
import com.miritix.services.LoadSheddingService;
import com.miritix.services.StageResult;

public class LoadSheddingApi extends RestService {
    public static final String EVENT_STATUS_CHANGE = LoadSheddingApi.class.getName() + ".EVENT_STATUS_CHANGE";
    private static final String KEY_STAGE = "stage";
    /**
     * Twenty-four times the inherited HOURS unit.
     */
    private static final long STAGE_CACHE_TIME = 24 * HOURS;
    private StageResult _currentStage;
    private static LoadSheddingApi api;

    protected LoadSheddingApi() {
    }

    public static LoadSheddingApi instance() {
        if (api == null) {
            api = new LoadSheddingApi();
        }
        return api;
    }

    public static LoadSheddingService loadSheddingSvc() {
        return Cms.instance().svc("LoadShedding.svc", LoadSheddingService.class);
    }


    public void getStage(final Callback<StageResult> cb) {
        Callback<StageResult> callback = new Callback<StageResult>() {
            @Override
            public void onResult(StageResult result) {
                // getCurrentStage returns null until the first successful fetch and the latest
                // result after that.
                _currentStage = result;
                getCache().add(KEY_STAGE, result, STAGE_CACHE_TIME);
                cb.onResult(result);
            }

            @Override
            public void onError(Throwable error) {
                cb.onError(error);
            }
        };
        loadSheddingSvc().GetStage(new Request<StageResult>(callback));
    }

    @Override
    public boolean isOnline() {
        // The online state comes from the CMS instance rather than from the base service.
        return Cms.instance().isOnline();
    }

    public static StageResult getCurrentStage() {
        return LoadSheddingApi.instance()._currentStage;
    }
}
