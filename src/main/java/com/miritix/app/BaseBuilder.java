package com.miritix.app;

import android.os.Bundle;

/**
 * Base of the argument builders of activities and fragments: a Bundle that subclasses fill
 * through typed setters and read through typed getters.
 */
public class BaseBuilder {

    protected Bundle bundle;

    public BaseBuilder() {
        this(null);
    }

    /**
     * A null bundle starts from defaultBundle().
     */
    public BaseBuilder(Bundle bundle) {
        // A given bundle is kept as is, not copied, so the builder writes into the caller's
        // Bundle.
        this.bundle = bundle != null ? bundle : defaultBundle();
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own fields are set.
     */
    public Bundle defaultBundle() {
        return new Bundle();
    }

    /**
     * The same Bundle the setters write to.
     */
    public Bundle bundle() {
        return bundle;
    }
}
