/*
 * Loads the resource prefix + name + suffix, decodes it as UTF-8 and, while caching is on, keeps
 * the text per name in a map. Each call gets a fresh StringReader over the text. Both get and
 * useCache are synchronized, so the map is never read and changed at once.
 */
package com.taldato.articletemplates.mustache;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads templates from the class path as prefix + name + suffix; returns null for a name it
 * does not have.
 */
public class ClassPathLoader implements Loader {

    private final String prefix;
    private final String suffix;
    private final Map<String, String> cache = new HashMap<String, String>();
    private boolean useCache = true;

    public ClassPathLoader(String prefix, String suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
    }

    @Override
    public synchronized Reader get(String name) throws Exception {
        // With caching off the lookup is skipped, so every call rereads the resource.
        String text = useCache ? cache.get(name) : null;
        if (text == null) {
            InputStream in = ClassPathLoader.class.getResourceAsStream(prefix + name + suffix);
            if (in == null) {
                // A missing resource returns null, which lets a LoaderList move on to its next
                // loader.
                return null;
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                // Decoding only after all bytes are read keeps a multi-byte character that is
                // split across two reads intact.
                text = out.toString("UTF-8");
            } finally {
                in.close();
            }
            if (useCache) {
                cache.put(name, text);
            }
        }
        return new StringReader(text);
    }

    @Override
    public Reader getTemplate(String name) throws Exception {
        return get(name);
    }

    @Override
    public synchronized void useCache(boolean useCache) {
        this.useCache = useCache;
        if (!useCache) {
            // Turning caching off also empties the map, so turning it back on starts from fresh
            // reads.
            cache.clear();
        }
    }
}
