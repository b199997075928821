package org.cny.jwf.hook;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * REPLACEMENT for the maker's jwf library (not served by any registry), written from its callers: hooks keyed by a
 * class, which the library calls before it hands on an event of that kind (for an HTTP reply: the callback, the
 * request, the reply and its text).
 */
public final class Hooks {
    private static final Map<Class<?>, List<Hookable>> HOOKS = new ConcurrentHashMap<>();

    private Hooks() {
    }

    public interface Hookable {
        /** Returns 0 to let the event go on, anything else to stop it. */
        int onCall(Object[] args);
    }

    public static void add(Class<?> key, Hookable hook) {
        List<Hookable> l = HOOKS.get(key);
        if (l == null) {
            l = new CopyOnWriteArrayList<>();
            HOOKS.put(key, l);
        }
        l.add(hook);
    }

    /** Calls the hooks of key in turn; returns the first non-zero answer, or 0. */
    public static int call(Class<?> key, Object... args) {
        List<Hookable> l = HOOKS.get(key);
        if (l != null) {
            for (Hookable h : l) {
                int r = h.onCall(args);
                if (r != 0) {
                    return r;
                }
            }
        }
        return 0;
    }
}
