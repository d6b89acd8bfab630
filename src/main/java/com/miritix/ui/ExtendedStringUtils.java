/*
 * Splits a string into a list, returning an empty list when either argument is null or empty.
 */
package com.miritix.ui;

import app.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExtendedStringUtils extends StringUtils
{

    public static List<String> splitStringToList(String string, String separator)
    {
        List<String> listValues = new ArrayList<>();

        if(StringUtils.isNotEmpty(string) && StringUtils.isNotEmpty(separator))
            listValues = Arrays.asList(string.split(separator));

        return listValues;
    }
}
