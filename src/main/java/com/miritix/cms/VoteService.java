/*
 * Client-side wrapper over the remote vote service obtained from Cms. Vote options are read
 * through the shared response cache. Adding a vote or demographic data always goes to the service,
 * and the outcome is forwarded to the caller's callback.
 */
package com.miritix.cms;

import app.Callback;

import com.miritix.rest.Request;
import com.miritix.rest.RestService;
import com.miritix.rest.SimpleCallback;
import com.miritix.services.VoteDemographicParam;
import com.miritix.services.VoteResult;

public class VoteService extends RestService
{

    private final Cms cms;

    public VoteService(Cms cms) {
        this.cms = cms;
    }

    /**
     * Looks up the typed proxy through cms on every call, so this object holds no proxy of its
     * own.
     */
    public com.miritix.services.VoteService voteSvc() {
        return cms.svc("Vote.svc", com.miritix.services.VoteService.class);
    }

    public void getVoteOptions(final String articleId, final Callback<VoteResult> callback) {
        String key = cacheKey("vote", articleId);
        // When tryGet returns true the request stops here and the service is not called.
        if (tryGet(key, true, callback, VoteResult.class))
            return;

        // vote options are cached for 15 minutes
        Request<VoteResult> request = new Request<VoteResult>(callback, key, 900000L, cache);
        voteSvc().GetVoteOptions(articleId, request);
    }

    public void addVote(final String articleId, final Callback<Void> callback) {
        // Votes are not cached; the anonymous callback only relays the result or the error to the
        // caller.
        voteSvc().AddVote(articleId, new SimpleCallback<Void>() {
            @Override public void onResult(Void result) { callback.onResult(result); }
            @Override public void onError(Throwable error) { callback.onError(error); }
        });
    }

    public void addDemographic(final VoteDemographicParam request, final Callback<Void> callback) {
        voteSvc().AddVoteDemographic(request, new SimpleCallback<Void>() {
            @Override public void onResult(Void result) { callback.onResult(result); }
            @Override public void onError(Throwable error) { callback.onError(error); }
        });
    }

    @Override
    public boolean isOnline() {
        return cms.isOnline();
    }

}
