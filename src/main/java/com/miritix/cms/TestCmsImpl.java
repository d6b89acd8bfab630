/*
 * Cms implementation that runs everything in-process with fixed values. It has a no-op service
 * cache, its own event bus, a lazily built JSON mapper, a section map that callers fill, and
 * constant credentials, site name and service URL. Background work runs synchronously on the
 * calling thread, and isOnline always returns true.
 */
package com.miritix.cms;

import app.EventBus;

import com.miritix.rest.Cache;
import com.miritix.rest.CacheNoOp;
import com.miritix.rest.support.CsDictionaryDeserializer;
import com.miritix.rest.support.CsDictionarySerializer;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.util.HashMap;
import java.util.Map;

public class TestCmsImpl extends Cms {

    Cache cache = CacheNoOp.instance;
    EventBus bus = new EventBus();
    ObjectMapper mapper;

    @Override
    public ObjectMapper getJsonMapper() {

        // Built once on the first call. HashMap values use the custom dictionary serializer and
        // deserializer, unknown JSON properties are ignored, and enums are read and written
        // through toString.
        if(mapper == null) {
            SimpleModule module = new SimpleModule()
                    .addDeserializer(HashMap.class, new CsDictionaryDeserializer())
                    .addSerializer(HashMap.class, new CsDictionarySerializer());

            mapper = new ObjectMapper()
                    .registerModule(module)
                    .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                    .configure(SerializationFeature.WRITE_ENUMS_USING_TO_STRING, true)
                    .configure(DeserializationFeature.READ_ENUMS_USING_TO_STRING, true);
        }

        return mapper;
    }

    @Override
    public void runOnBackgroundThread(Runnable method) {
        // Runs inline, so any work handed off here has finished before this method returns.
        method.run();
    }

    @Override
    public Cache getServiceCache() {
        return cache;
    }

    @Override
    public EventBus events() {
        return bus;
    }

    /**
     * Callers fill this map directly; section returns null for any id not put here.
     */
    public Map<String, CmsSection> sections = new HashMap<String, CmsSection>();
    @Override
    public CmsSection section(String sectionId) {
        return sections.get(sectionId);
    }

    @Override
    public String getAppVersionName() {
        return "123";
    }

    @Override
    public String getSearchSiteFilter() {
        return "";
    }

    @Override
    public String getServicePassword() {
        return "YOUR_SERVICE_PASSWORD";
    }

    @Override
    public String getServiceUsername() {
        return "Android_Test";
    }

    @Override
    public String getSiteName() {
        return "News";
    }

    @Override
    public String getSvcUrl() {
        return "http://mirino.example/";
    }

    @Override
    public boolean isDebug() {
        return true;
    }

    @Override
    public boolean isOnline() {
        return true;
    }

    @Override
    public String stripHtmlTags(String html) {
        // Returns the HTML unchanged instead of removing tags.
        return html;
    }
}
