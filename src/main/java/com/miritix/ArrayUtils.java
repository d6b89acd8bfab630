package com.miritix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public class ArrayUtils {

    /**
     * Creates a new ArrayList containing the supplied items
     * @param <T>
     * @param items
     * @return
     */
    public static <T> ArrayList<T> toList(T ... items) {
        return new ArrayList<T>(Arrays.asList(items));
    }

    /**
     * Copies the collection in iteration order; a null element throws a NullPointerException on
     * unboxing, and an empty collection gives an empty array.
     */
    public static int [] intArray(Collection<Integer> items) {
        int [] result = new int[items.size()];
        Iterator<Integer> i=items.iterator();
        int index=0;
        while (i.hasNext()) {
            result[index++] = i.next();
        }

        return result;
    }

}
