package com.torberel.nativeai;

import java.util.regex.Pattern;

/**
 * Checks that a string is a GUID (8-4-4-4-12 hex digits).
 */
class UUIDMatcher {

    private static final Pattern UUID = Pattern.compile(
            "^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$");

    static boolean match(String value) {
        // Null is rejected before matching. Upper- and lower-case hex digits both pass.
        return value != null && UUID.matcher(value).matches();
    }
}
