/*
 * Submits user feedback through a remote feedback service that is created lazily via the shared
 * Cms object on the /v1/feedback path. The server's result or error is forwarded unchanged to the
 * caller's Callback.
 */
package com.miritix.cms;

import app.Callback;

import com.miritix.rest.RestService;
import com.miritix.rest.SimpleCallback;
import com.miritix.services.FeedbackResult;
import com.miritix.services.UserFeedback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeedbackService extends RestService {

    private static final Logger log = LoggerFactory.getLogger(Cms.class);

    private final Cms cms;

    public FeedbackService(Cms cms) {
        this.cms = cms;
    }

    com.miritix.services.FeedbackService _feedbackService;

    /**
     * Built on the first call and reused afterwards by this instance.
     */
    public com.miritix.services.FeedbackService feedbackSvc() {
        if (_feedbackService == null)
            _feedbackService = cms.svc("/v1/feedback", com.miritix.services.FeedbackService.class);

        return _feedbackService;
    }

    public void submit(UserFeedback feedback, final Callback<FeedbackResult> callback) {
        feedbackSvc().Submit(feedback, new SimpleCallback<FeedbackResult>() {
            @Override
            public void onResult(FeedbackResult result) {
                callback.onResult(result);
            }

            @Override
            public void onError(Throwable ex) {
                callback.onError(ex);
            }
        });
    }

    /**
     * Online state comes entirely from the Cms object.
     */
    public boolean isOnline() {
        return cms.isOnline();
    }
}
