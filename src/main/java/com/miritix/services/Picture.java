/*
 * Adds to GalleryItem the picture's creation date and details of the user who posted it. Jackson
 * binds each field to a camelCase JSON key, and a setter stores it with no checks.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Picture extends GalleryItem {
    // Summary:
    //     Gets or sets the date that picture was created.
    @JsonProperty("createdOn")
    private String _createdOn;

    public void setCreatedOn(String value) {
        _createdOn = value;
    };

    public String getCreatedOn() {
        return _createdOn;
    }

    /**
     * Kept as a String, so no id format is checked here.
     */
    @JsonProperty("userId")
    private String _userId;

    public void setUserId(String value) {
        _userId = value;
    };

    public String getUserId() {
        return _userId;
    }

    @JsonProperty("displayName")
    private String _displayName;

    public void setDisplayName(String value) {
        _displayName = value;
    };

    public String getDisplayName() {
        return _displayName;
    }


    @JsonProperty("userName")
    private String _userName;

    public void setUserName(String value) {
        _userName = value;
    };

    public String getUserName() {
        return _userName;
    }

    /**
     * Stored as received; nothing here checks that it is a well-formed URL.
     */
    @JsonProperty("avatarUrl")
    private String _avatarUrl;

    public void setAvatarUrl(String value) {
        _avatarUrl = value;
    };

    public String getAvatarUrl() {
        return _avatarUrl;
    }

}
