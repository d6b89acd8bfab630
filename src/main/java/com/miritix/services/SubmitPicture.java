/*
 * Builds the JSON body for submitting a picture: caption, image file name, rapUserId, topic and
 * appName, each under a camelCase key. Setters store values unchecked, so an unset field stays
 * null.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SubmitPicture {
    // Summary:
    //     Gets or sets the caption.
    @JsonProperty("caption")
    private String _caption;

    public void setCaption(String value) {
        _caption = value;
    };

    public String getCaption() {
        return _caption;
    }

    /**
     * A name, not the image data; nothing here checks that it refers to an existing file.
     */
    @JsonProperty("imageFileName")
    private String _imageFileName;

    public void setImageFileName(String value) {
        _imageFileName = value;
    };

    public String getImageFileName() {
        return _imageFileName;
    }

    @JsonProperty("rapUserId")
    private String _rapUserId;

    public void setRapUserId(String value) {
        _rapUserId = value;
    };

    public String getRapUserId() {
        return _rapUserId;
    }

    @JsonProperty("topic")
    private String _topic;

    public void setTopic(String value) {
        _topic = value;
    };

    public String getTopic() {
        return _topic;
    }

    @JsonProperty("appName")
    private String _appName;

    public void setAppName(String value) {
        _appName = value;
    };

    public String getAppName() {
        return _appName;
    }

}
