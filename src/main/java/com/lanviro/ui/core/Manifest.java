/*
 * Holds the C2D_MESSAGE permission name as a constant under Manifest.permission.
 */
package com.lanviro.ui.core;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.lanviro.ui.core.permission.C2D_MESSAGE";
    }
}
