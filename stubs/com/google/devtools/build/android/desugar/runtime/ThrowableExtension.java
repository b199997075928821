package com.google.devtools.build.android.desugar.runtime;

/**
 * REPLACEMENT for the Android desugar tool's runtime helper (not served by any registry): the compiled code calls it
 * to print a throwable's stack trace, which the JDK this build runs on does itself.
 */
public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
