/*
 * Gson-mapped nested userdata of a push payload, holding a notification type, an article id, a
 * webview flag and a topic tag as plain fields with getters and setters.
 */
package com.taldato.notifier;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Userdata {
    /**
     * Each JSON key matches its field's name.
     */
    @SerializedName("notificationType")
    @Expose
    private String notificationType;
    @SerializedName("articleId")
    @Expose
    private String articleId;
    /**
     * Boxed, so an absent key leaves null rather than false.
     */
    @SerializedName("openInWebview")
    @Expose
    private Boolean openInWebview;
    /**
     * Read as a plain string; nothing here links it to a PushTopic identifier.
     */
    @SerializedName("topicTag")
    @Expose
    private String topicTag;

    public String getTopicTag() {
        return topicTag;
    }

    public void setTopicTag(String topicTag) {
        this.topicTag = topicTag;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public Boolean getOpenInWebview() {
        return openInWebview;
    }

    public void setOpenInWebview(Boolean openInWebview) {
        this.openInWebview = openInWebview;
    }

}
