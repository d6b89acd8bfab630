package com.miritix.cms;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.HashMap;
import java.util.Map;

/**
 * Values are matched case-insensitively when read from JSON through forValue.
 */
public enum CategoryType {
    Article,
    Multimedia,
    Search,
    KeywordSearch,
    Home,

    /**
     * A category that returns a single article (no pagination)
     */
    SingleArticle,

    /**
     * Category that opens an external URL
     */
    ExternalUrl;

    /**
     * Lower-cased names map to constants. They are filled once in the static block below, before
     * any lookup.
     */
    static Map<String, CategoryType> types = new HashMap<String, CategoryType>();

    static {
        for (CategoryType type : CategoryType.values()) {
            types.put(type.toString().toLowerCase(), type);
        }
    }

    @JsonCreator
    public static CategoryType forValue(String value) {
        return types.get(value.toLowerCase());
    }


}
