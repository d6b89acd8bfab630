/*
 * Wraps a single id string, sent under the JSON key "id" by the POST form of GetProfile.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UserParam {
    @JsonProperty("id")
    private String _id;
    public void setId(String id) {
        _id = id;
    }
    public String getId() {
        return _id;
    }
}
