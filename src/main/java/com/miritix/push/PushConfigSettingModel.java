/*
 * One push setting, backed by a preference keyed by its topic. isEnabled reads "push.settings."
 * plus the topic, falling back to the model's default value. setIsEnabled writes that key and
 * triggers EVENT_ENABLE_CHANGE with the model as payload. A null or empty topic makes both log a
 * warning and stop, with isEnabled returning false.
 */
package com.miritix.push;

import app.StringUtils;

import com.miritix.app.App;

public class PushConfigSettingModel {

    /**
     * For example, topic "sports" is stored under "push.settings.sports".
     */
    public static final String PUSH_SETTING_PREFIX = "push.settings.";
    /**
     * The event name is derived from the package, giving "com.miritix.push.enabled-changed".
     */
    public static final String EVENT_ENABLE_CHANGE = PushConfigSettingModel.class.getPackage().getName()+".enabled-changed";

    String displayName;
    String description;
    String topic;
    boolean defaultValue;
    private int position;

    private String mappedFromCategory;

    public boolean isEnabled() {
        if (StringUtils.isEmpty(getTopic())) {
            App.log().warn(this, "invalid push setting (topic empty) item: %s", getDisplayName());
            return false;
        }
        // defaultValue applies only until setIsEnabled first writes the key; after that, changing
        // it has no effect for that topic.
        return App.prefs().get(PUSH_SETTING_PREFIX + getTopic(), getDefaultValue());
    }

    public void setIsEnabled(boolean enabled) {
        if (StringUtils.isEmpty(getTopic())) {
            App.log().warn(this, "invalid push setting (topic empty) item: %s", getDisplayName());
            return;
        }
        App.prefs().set(PUSH_SETTING_PREFIX + getTopic(), enabled);
        // Triggered on every write, even when the stored value did not change.
        App.events().trigger(EVENT_ENABLE_CHANGE, this);
    }

    public String getMappedFromCategory() {
        return mappedFromCategory;
    }

    public void setMappedFromCategory(String mappedFromCategory) {
        this.mappedFromCategory = mappedFromCategory;
    }

    public boolean getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(boolean defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public boolean equals(Object o) {
        PushConfigSettingModel item = (PushConfigSettingModel) o;
        // Equality is by topic alone, ignoring case; display name, description, default and
        // position are not compared.
        return topic.equalsIgnoreCase(item.topic);
    }



}
