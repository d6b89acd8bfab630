/*
 * Stores event maps in one file under the app's files directory, one JSON object per line, with
 * store appending lines and restore taking them from the front. restore reads every non-empty
 * line, turns up to limit of them into string maps, and then rewrites the file with only the lines
 * it did not take. Every public method is synchronized on the instance, so restore's read and
 * rewrite are not interleaved with a store through the same object.
 */
package com.torberel.nativeai;

import android.content.Context;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps events in a file of the app, one JSON object a line; restore takes them from the front.
 */
class FileStorage implements Storage {

    /**
     * The name is fixed, so every FileStorage built on the same files directory uses this file,
     * but each instance locks only itself.
     */
    private final File file;

    FileStorage(Context context) {
        file = new File(context.getFilesDir(), "nativeai_events");
    }

    @Override
    public synchronized List<Map<String, String>> restore(int limit) {
        List<Map<String, String>> restored = new ArrayList<Map<String, String>>();
        List<String> rest = new ArrayList<String>();
        for (String line : readLines()) {
            if (restored.size() < limit) {
                try {
                    JSONObject json = new JSONObject(line);
                    Map<String, String> event = new HashMap<String, String>();
                    Iterator<String> keys = json.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        event.put(key, json.getString(key));
                    }
                    restored.add(event);
                } catch (Exception ignored) {
                    // a broken line is dropped
                }
            } else {
                rest.add(line);
            }
        }
        // With append set to false the file is replaced by the kept lines, so when none are left
        // it becomes empty rather than deleted.
        writeLines(rest, false);
        return restored;
    }

    @Override
    public synchronized int store(List<Map<String, String>> list) {
        List<String> lines = new ArrayList<String>();
        for (Map<String, String> event : list) {
            lines.add(new JSONObject(event).toString());
        }
        // An empty list still opens the file for appending, which creates it if needed, and
        // returns 0.
        return writeLines(lines, true) ? lines.size() : 0;
    }

    @Override
    public synchronized void delete() {
        file.delete();
    }

    @Override
    public synchronized long size() {
        // The size is in bytes, not events, and is 0 when the file does not exist.
        return file.length();
    }

    private List<String> readLines() {
        List<String> lines = new ArrayList<String>();
        // A file that was never written yields no lines, and restore's rewrite then creates it
        // empty.
        if (!file.exists()) {
            return lines;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Blank lines are skipped, so restore's rewrite also drops them.
                    if (line.length() > 0) {
                        lines.add(line);
                    }
                }
            } finally {
                reader.close();
            }
        } catch (Exception ignored) {
        }
        // On a read error the lines read before it are returned.
        return lines;
    }

    private boolean writeLines(List<String> lines, boolean append) {
        try {
            Writer writer = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8");
            try {
                for (String line : lines) {
                    writer.write(line);
                    // Every line ends in a newline, so a later append starts on a fresh line.
                    writer.write('\n');
                }
            } finally {
                writer.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
