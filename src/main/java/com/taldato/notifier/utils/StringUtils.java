/*
 * Treats null and zero-length text alike as empty, and isNotEmpty is simply its negation.
 */
package com.taldato.notifier.utils;

/**
 * String checks of the notifier.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }
}
