// Stand-in for the Pushwoosh 5.x SDK (not served by Maven Central): a set of tag values for a device.
package com.pushwoosh.tags;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class TagsBundle {

    private final Map<String, Object> tags;

    private TagsBundle(Map<String, Object> tags) {
        this.tags = Collections.unmodifiableMap(new LinkedHashMap<String, Object>(tags));
    }

    public Map<String, Object> getMap() {
        return tags;
    }

    @Override
    public String toString() {
        return tags.toString();
    }

    /**
     * Only putBoolean and putString exist here; the Pushwoosh builder also has putInt, putList and
     * other typed setters.
     */
    public static class Builder {

        private final Map<String, Object> tags = new LinkedHashMap<String, Object>();

        public Builder putBoolean(String key, boolean value) {
            tags.put(key, value);
            return this;
        }

        public Builder putString(String key, String value) {
            tags.put(key, value);
            return this;
        }

        public TagsBundle build() {
            return new TagsBundle(tags);
        }
    }
}
