package org.cny.awf.util;

/** REPLACEMENT for the maker's awf library, written from its callers: small helpers. */
public final class Util {
    private Util() {
    }

    public static boolean isNoEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
