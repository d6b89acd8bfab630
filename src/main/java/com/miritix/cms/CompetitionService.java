/*
 * Wraps the competition calls: it lazily creates one remote competition service through the shared
 * Cms object and forwards each call to it, passing its SimpleCallback results on to the caller's
 * Callback. Details and entry results pass straight through, while uploads reduce the server's
 * response to the uploaded file's URL. Errors from every call are forwarded unchanged to the
 * caller's onError.
 */
package com.miritix.cms;

import app.Callback;

import com.miritix.rest.RestService;
import com.miritix.rest.SimpleCallback;
import com.miritix.services.CompetitionDetails;
import com.miritix.services.CompetitionEntry;
import com.miritix.services.CompetitionEntryResult;
import com.miritix.services.FileUploadResponse;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.mime.TypedFile;

public class CompetitionService extends RestService {

    private static final Logger log = LoggerFactory.getLogger(CompetitionService.class);

    private Cms cms;

    public CompetitionService(Cms cms) {
        this.cms = cms;
    }

    com.miritix.services.CompetitionService _competitionService;
    /**
     * Created on first use with an empty service path and reused for every later call on this
     * instance.
     */
    public com.miritix.services.CompetitionService service() {
        if (_competitionService == null) {
            _competitionService = cms.svc("", com.miritix.services.CompetitionService.class);
        }
        return _competitionService;
    }

    public boolean isOnline() {
        return cms.isOnline();
    }

    public void getCompetition(String articleId, final Callback<CompetitionDetails> callback) {
        service().getCompetition(articleId, new SimpleCallback<CompetitionDetails>() {
            @Override
            public void onResult(CompetitionDetails result) {
                callback.onResult(result);
            }

            @Override
            public void onError(Throwable ex) {
                callback.onError(ex);
            }
        });
    }

    public void addEntry(String articleId, CompetitionEntry entry, final Callback<CompetitionEntryResult> callback) {
        service().addEntry(articleId, entry, new SimpleCallback<CompetitionEntryResult>() {
            @Override
            public void onResult(CompetitionEntryResult result) {
                callback.onResult(result);
            }

            @Override
            public void onError(Throwable ex) {
                callback.onError(ex);
            }
        });
    }

    /**
     * Wraps the local path as a multipart file, then delegates to the TypedFile overload.
     */
    public void uploadFile(String articleId, String filePath, final Callback<String> callback) {
        TypedFile file = getTypedFile(filePath);
        uploadFile(articleId, file, callback);
    }

    public void uploadFile(String articleId, retrofit.mime.TypedFile file, final Callback<String> callback) {
        service().uploadFile(articleId, file, new SimpleCallback<FileUploadResponse>() {
            @Override
            public void onResult(FileUploadResponse result) {
                // Only the URL from the upload response reaches the caller; the rest of the
                // response is dropped.
                callback.onResult(result.getUrl());
            }

            @Override
            public void onError(Throwable ex) {
                callback.onError(ex);
            }
        });
    }

    public TypedFile getTypedFile(String filePath) {
        // Every file is labelled multipart/form-data whatever its real content, and this method
        // does not check that the path exists.
        return new TypedFile("multipart/form-data", new File(filePath));
    }
}
