/*
 * Chains loaders in the order given: get returns the first non-null reader, and cache switches go
 * to every loader.
 */
package com.taldato.articletemplates.mustache;

import java.io.FileNotFoundException;
import java.io.Reader;
import java.util.Arrays;
import java.util.List;

/**
 * Asks each loader in turn; the first that has the template wins.
 */
public class LoaderList implements Loader {

    private final List<Loader> loaders;

    public LoaderList(Loader... loaders) {
        this.loaders = Arrays.asList(loaders);
    }

    @Override
    public Reader get(String name) throws Exception {
        for (Loader loader : loaders) {
            // An exception from one loader stops the search, and only a null result moves on to
            // the next loader.
            Reader reader = loader.get(name);
            if (reader != null) {
                return reader;
            }
        }
        // Unlike a single loader, the chain throws instead of returning null, so a missing
        // template or partial is an error.
        throw new FileNotFoundException("template not found: " + name);
    }

    @Override
    public Reader getTemplate(String name) throws Exception {
        return get(name);
    }

    @Override
    public void useCache(boolean useCache) {
        for (Loader loader : loaders) {
            loader.useCache(useCache);
        }
    }
}
