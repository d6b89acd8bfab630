package com.ibm.mce.sdk.api.notification;

/**
 * The expanded part of a notification: big text, big picture or a custom layout, with actions.
 */
public interface Expandable {

    /**
     * The type says whether the expansion is text, image or custom, as ExpandableType lists.
     */
    ExpandableType getType();

    String getValue();

    Action[] getActions();

    String getCustomBigText();

    String getCustomImageUrl();
}
