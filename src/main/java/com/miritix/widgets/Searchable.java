package com.miritix.widgets;

/**
 * A list that filters itself by search text (null or empty shows everything).
 */
public interface Searchable {

    /**
     * null or empty text clears the filter and shows every item.
     */
    void search(String text);
}
