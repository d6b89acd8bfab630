package com.torberel.nativeai;

import java.util.List;
import java.util.Map;

/**
 * Manages storing and restoring local by implementing any technology
 */
interface Storage {

    /**
     * This method restores local data from storage as key->value dictionary
     *
     * @param limit Maximum number to read
     * @return List of dictionaries with data from storage
     */
    List<Map<String, String>> restore(int limit);

    /**
     * This method stores list of key->value pairs to storage
     *
     * @param list A list of key->value dictionaries that will be stored
     * @return Number of successful writes
     */
    int store(List<Map<String, String>> list);

    /**
     * This method deletes all local data
     */
    void delete();

    /**
     * @return The size of the storage
     */
    long size();
}
