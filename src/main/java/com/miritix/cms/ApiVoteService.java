/*
 * Exposes poll voting over the CMS v1 service. Each call builds the service proxy through voteSvc,
 * and the callback variants turn SimpleCallback results and errors into the app-level Callback.
 */
package com.miritix.cms;

import app.Callback;

import com.miritix.rest.RestService;
import com.miritix.rest.SimpleCallback;
import com.miritix.services.VoteObject;
import com.miritix.services.VoteResult;

public class ApiVoteService extends RestService {

    private final Cms cms;

    public ApiVoteService(Cms cms) {
        this.cms = cms;
    }

    /**
     * A proxy is requested from cms.svc on every call and is not kept in a field.
     */
    public com.miritix.services.ApiVoteService voteSvc() {
        return cms.svc("v1", com.miritix.services.ApiVoteService.class);
    }

    @Override
    public boolean isOnline() {
        return cms.isOnline();
    }

    public void getVote(String pollId, final Callback<VoteResult> callback) {
        // The SimpleCallback only passes the result or throwable on to the caller's app Callback,
        // unchanged.
        voteSvc().GetVote(pollId, new SimpleCallback<VoteResult>() {
            @Override
            public void onResult(final VoteResult result) {
                callback.onResult(result);
            }

            @Override
            public void onError(final Throwable t) {
                callback.onError(t);
            }
        });

    }

    public void addVote(String pollId, String pollAnswerId, final Callback<VoteResult> callback) {
        VoteObject voteObject = new VoteObject(pollAnswerId);
        voteSvc().AddVote(pollId, voteObject, new SimpleCallback<VoteResult>() {
            @Override
            public void onResult(final VoteResult result) {
                callback.onResult(result);
            }

            @Override
            public void onError(final Throwable t) {
                callback.onError(t);
            }
        });
    }

    /**
     * This overload takes no callback and calls a different AddVote signature that takes the
     * answer id string directly, not a VoteObject.
     */
    public void addVote(String pollId, String pollAnswerId) {
        voteSvc().AddVote(pollId, pollAnswerId);
    }

}
