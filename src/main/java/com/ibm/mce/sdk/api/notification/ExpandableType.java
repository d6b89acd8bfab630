/*
 * The kinds of expanded notification content: big text, big picture, or a custom layout.
 */
package com.ibm.mce.sdk.api.notification;

public enum ExpandableType {
    text, image, custom
}
