/*
 * Wraps the CMS push-sync endpoint. The AWSPushApi proxy is created once through cms.svc on first
 * use and then reused, sync forwards a PushSyncPost to it with the caller's retrofit callback, and
 * online state comes from the Cms instance.
 */
package com.miritix.cms;

import com.miritix.rest.RestService;
import com.miritix.services.AWSPushApi;
import com.miritix.services.PushSyncPost;

import retrofit.Callback;

public class AWSPushService extends RestService {

    private Cms cms;

    private AWSPushApi _awsPushApi;

    public AWSPushService(Cms cms) {
        this.cms = cms;
    }

    public AWSPushApi awsPushApi() {
        if (_awsPushApi == null) {
            _awsPushApi = cms.svc("", AWSPushApi.class);
        }

        return _awsPushApi;
    }

    /**
     * Syncs with push service
     * @param post
     * @param callback
     */
    public void sync(PushSyncPost post, Callback<Boolean> callback){
        awsPushApi().Sync(post, callback);
    }

    @Override
    public boolean isOnline() {
        return cms.isOnline();
    }

}
