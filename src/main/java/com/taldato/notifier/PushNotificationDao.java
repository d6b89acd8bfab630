/*
 * Gson-mapped model of a push notification payload that binds each JSON key to a field through
 * SerializedName, while Expose marks every field for inclusion when Gson is set to honor that
 * annotation. It holds only data with getters and setters and no logic, and the userdata key nests
 * a Userdata object. The boxed Boolean fields stay null when their key is absent, which differs
 * from false.
 */
package com.taldato.notifier;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushNotificationDao {
    /**
     * Single-letter JSON keys bind to fields of the same name.
     */
    @SerializedName("ci")
    @Expose
    private String ci;
    @SerializedName("u")
    @Expose
    private String u;
    @SerializedName("p")
    @Expose
    private String p;
    @SerializedName("b")
    @Expose
    private String b;
    /**
     * Underscored keys such as pw_msg and pw_inbox bind to camel-case fields.
     */
    @SerializedName("pw_msg")
    @Expose
    private String pwMsg;
    @SerializedName("header")
    @Expose
    private String header;
    @SerializedName("pw_inbox")
    @Expose
    private String pwInbox;
    @SerializedName("title")
    @Expose
    private String title;
    /**
     * Kept as a raw string; nothing here parses it further.
     */
    @SerializedName("inbox_params")
    @Expose
    private String inboxParams;
    @SerializedName("onStart")
    @Expose
    private Boolean onStart;
    /**
     * This nested JSON object is read into a Userdata instance.
     */
    @SerializedName("userdata")
    @Expose
    private Userdata userdata;
    /**
     * A missing key leaves null, so callers must tell null from false.
     */
    @SerializedName("foreground")
    @Expose
    private Boolean foreground;

    public Boolean getOnStart() {
        return onStart;
    }

    public void setOnStart(Boolean onStart) {
        this.onStart = onStart;
    }

    public String getPwInbox() {
        return pwInbox;
    }

    public void setPwInbox(String pwInbox) {
        this.pwInbox = pwInbox;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getPwMsg() {
        return pwMsg;
    }

    public void setPwMsg(String pwMsg) {
        this.pwMsg = pwMsg;
    }

    public String getB() {
        return b;
    }

    public void setB(String b) {
        this.b = b;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public Userdata getUserdata() {
        return userdata;
    }

    public void setUserdata(Userdata userdata) {
        this.userdata = userdata;
    }

    public String getU() {
        return u;
    }

    public void setU(String u) {
        this.u = u;
    }

    public String getCi() {
        return ci;
    }

    public void setCi(String ci) {
        this.ci = ci;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInboxParams() {
        return inboxParams;
    }

    public void setInboxParams(String inboxParams) {
        this.inboxParams = inboxParams;
    }

    public Boolean getForeground() {
        return foreground;
    }

    public void setForeground(Boolean foreground) {
        this.foreground = foreground;
    }
}
