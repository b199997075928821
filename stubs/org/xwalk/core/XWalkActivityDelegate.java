package org.xwalk.core;

import android.app.Activity;

/**
 * STAND-IN for the Crosswalk web engine (org.xwalk.core, not served by any registry): a plain stand-in that hands
 * on to android.webkit.WebView; no Crosswalk engine behind it. Readies the engine for an activity: the WebView needs nothing, so it reports ready on resume.
 */
public class XWalkActivityDelegate {
    private final Runnable complete;

    public XWalkActivityDelegate(Activity activity, Runnable cancel, Runnable complete) {
        this.complete = complete;
    }

    public void onResume() {
        complete.run();
    }
}
