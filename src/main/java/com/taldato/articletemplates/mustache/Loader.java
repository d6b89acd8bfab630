package com.taldato.articletemplates.mustache;

import com.samskivert.mustache.Mustache;

import java.io.Reader;

/**
 * Finds a template's text by name; also serves jmustache's partials.
 */
public interface Loader extends Mustache.TemplateLoader {

    Reader get(String name) throws Exception;

    /**
     * Turns caching of template text on or off; LoaderList passes it on to all its loaders.
     */
    void useCache(boolean useCache);
}
