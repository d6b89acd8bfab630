/*
 * Reply to CompetitionService.uploadFile, holding the url from the JSON, or null when it is
 * absent.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FileUploadResponse {
    @JsonProperty("url")
    private String _url;

    public String getUrl() {
        return _url;
    }

    public void setUrl(String url) {
        this._url = url;
    }
}
