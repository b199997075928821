package org.xwalk.core;

/**
 * STAND-IN for the Crosswalk web engine (org.xwalk.core, not served by any registry): a plain stand-in that hands
 * on to android.webkit.WebView; no Crosswalk engine behind it. What a view reports of its page loads.
 */
public class XWalkResourceClient {
    public XWalkResourceClient(XWalkView view) {
    }

    public void onLoadStarted(XWalkView view, String url) {
    }

    public void onLoadFinished(XWalkView view, String url) {
    }

    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        return false;
    }
}
