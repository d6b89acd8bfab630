package com.miritix.cms;

/**
 * What an article is, as told by Cms.getArticleType.
 */
public enum CmsType {
    ARTICLE,
    META,
    GALLERY,
    VIDEO,
    LIVEUPDATE,
    /**
     * Takes precedence over every type number; see getArticleType.
     */
    LIVE_MATCH,
    POLL,
    RECIPE
}
