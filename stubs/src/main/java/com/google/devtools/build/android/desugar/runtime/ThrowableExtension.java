// Stand-in for the desugar runtime's ThrowableExtension (not served by Maven Central): the desugaring tool
// rewrites Throwable.printStackTrace() into this call.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
