/*
 * Builds the field map for a read event: tags it with the ReadEvent type and adds the duration and
 * read percent as strings, rejecting values out of range.
 */
package com.torberel.nativeai;

class ReadEventBuilder extends EventBuilder<ReadEventBuilder> {

    static final String TYPE_VALUE = "ReadEvent";

    ReadEventBuilder() {
        set("Type", TYPE_VALUE);
    }

    ReadEventBuilder setDuration(float duration) {
        // Zero is accepted; any negative value throws.
        if (duration < 0) {
            throw new IllegalArgumentException("Duration must be positive");
        }

        return set("duration", Float.toString(duration));
    }

    ReadEventBuilder setPercent(float percent) {
        // Float.compare treats NaN as greater than every number, so a NaN percent is rejected too,
        // while 0.0 and 1.0 themselves are allowed.
        if (Float.compare(percent, 0) < 0 || Float.compare(percent, 1) > 0) {
            throw new IllegalArgumentException("Percent must be between 0.0 and 1.0");
        }

        return set("readPercent", Float.toString(percent));
    }
}
