package com.miritix.cms;

/**
 * A category's featured ad: a link and its text.
 */
public class CmsFeaturedAd {
    /**
     * Public fields, so Jackson fills them by name from the JSON getFeaturedAd reads.
     */
    public String url;
    public String text;
}
