package com.taldato.articletemplates;

/**
 * One keyword of an article with the group it is filed under, as the templates list them.
 */
public class Keyword {

    /**
     * Both are set once in the constructor and never change.
     */
    private final String group;
    private final String keyword;

    public Keyword(String group, String keyword) {
        this.group = group;
        this.keyword = keyword;
    }

    public String getGroup() {
        return group;
    }

    public String getKeyword() {
        return keyword;
    }
}
