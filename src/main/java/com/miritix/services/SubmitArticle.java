/*
 * Builds the JSON body for submitting a user-written story: title, story text, topic, rapUserId
 * and appName, each written under a camelCase key by Jackson. Setters store values unchecked, so
 * an unset field stays null.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SubmitArticle {
    // Summary:
    //     Gets or sets the title.
    @JsonProperty("title")
    private String _title;

    public void setTitle(String value) {
        _title = value;
    };

    public String getTitle() {
        return _title;
    }

    @JsonProperty("story")
    private String _story;

    public void setStory(String value) {
        _story = value;
    };

    public String getStory() {
        return _story;
    }

    @JsonProperty("topic")
    private String _topic;

    public void setTopic(String value) {
        _topic = value;
    };

    public String getTopic() {
        return _topic;
    }

    /**
     * Kept as an opaque String; nothing here checks its form.
     */
    @JsonProperty("rapUserId")
    private String _rapUserId;

    public void setRapUserId(String value) {
        _rapUserId = value;
    };

    public String getRapUserId() {
        return _rapUserId;
    }

    /**
     * Set by the caller; nothing in this class fills it in.
     */
    @JsonProperty("appName")
    private String _appName;

    public void setAppName(String value) {
        _appName = value;
    };

    public String getAppName() {
        return _appName;
    }
}
