/*
 * Holds an expanded notification's type, value and actions, plus optional custom text and image.
 * convertToRegularTypeFromCustom rewrites a custom type in place into an image or text type, so
 * type and value must be read after that call when the fallback is wanted.
 */
package com.ibm.mce.sdk.notification;

import com.ibm.mce.sdk.api.notification.Action;
import com.ibm.mce.sdk.api.notification.Expandable;
import com.ibm.mce.sdk.api.notification.ExpandableType;

public class ExpandableImpl implements Expandable {

    private ExpandableType type;
    private String value;
    private final Action[] actions;
    private String customBigText;
    private String customImageUrl;

    public ExpandableImpl(ExpandableType type, String value, Action[] actions) {
        this.type = type;
        this.value = value;
        this.actions = actions;
    }

    public void setCustomProperties(String text, String imageUrl) {
        this.customBigText = text;
        this.customImageUrl = imageUrl;
    }

    /**
     * Used where a custom layout can't be shown: the custom image, else the custom text, becomes
     * a regular big picture or big text.
     */
    public void convertToRegularTypeFromCustom() {
        // Only the custom type changes, so a second call does nothing more.
        if (type != ExpandableType.custom) {
            return;
        }
        // An empty image URL counts as absent: image "" with text "Hi" becomes text "Hi", and with
        // neither set, value becomes null.
        if (customImageUrl != null && customImageUrl.length() > 0) {
            type = ExpandableType.image;
            value = customImageUrl;
        } else {
            type = ExpandableType.text;
            value = customBigText;
        }
    }

    @Override
    public ExpandableType getType() {
        return type;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public Action[] getActions() {
        return actions;
    }

    @Override
    public String getCustomBigText() {
        return customBigText;
    }

    @Override
    public String getCustomImageUrl() {
        return customImageUrl;
    }
}
