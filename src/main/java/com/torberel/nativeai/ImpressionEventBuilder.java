package com.torberel.nativeai;

/**
 * A listing impression of an article URL.
 */
class ImpressionEventBuilder extends EventBuilder<ImpressionEventBuilder> {

    /**
     * Every impression carries this under "Type"; the constructor sets it.
     */
    static final String TYPE_VALUE = "ImpressionEvent";

    ImpressionEventBuilder() {
        set("Type", TYPE_VALUE);
    }
}
